/*
 * Holds one chat item view for a RecyclerView, adding nothing to the base holder.
 */
package app.ui;

import android.view.View;

public final class ChatViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public ChatViewHolder(View itemView) {
        super(itemView);
    }
}
