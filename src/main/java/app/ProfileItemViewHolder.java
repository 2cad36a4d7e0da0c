package app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of a profile row; taps go to ClickDispatcher kind 11 with the row's item. */
public class ProfileItemViewHolder extends RecyclerView.ViewHolder {
    public final ProfileFragment fragment;

    public ProfileItemViewHolder(View itemView, ProfileFragment fragment) {
        super(itemView);
        this.fragment = fragment;
    }

    public void bind(ProfileItem item) {
        itemView.setOnClickListener(new ui.click.ClickDispatcher(11, this, item));
    }
}
