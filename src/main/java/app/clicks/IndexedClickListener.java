package app.clicks;

import android.view.View;

import app.imageeditor.StickerViewHolder;

/** Click listener whose kind picks the action taken on its target. */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public IndexedClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 10: {
                // A sticker item: tell the grid's listener which sticker was picked.
                StickerViewHolder holder = (StickerViewHolder) target;
                if (holder.owner.listener != null) {
                    holder.owner.listener.onStickerSelected(holder.stickerName);
                }
                break;
            }
            default:
                break;
        }
    }
}
