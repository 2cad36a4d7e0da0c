package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the app's list item holders. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
