/*
 * Holds one sticker grid cell: its owning adapter, the icon view looked up by id, and the
 * sticker's name, with a click listener on the whole cell.
 */
package app.imageeditor;

import app.clicks.IndexedClickListener;
import app.recycler.ItemViewHolder;
import app.stickers.StickerGridAdapter;

import android.view.View;
import android.widget.ImageView;

import org.thoughtcrime.securesms.R;

public final class StickerViewHolder extends ItemViewHolder {
    /**
     * Starts null and is assigned outside this constructor.
     */
    public String stickerName;
    public final StickerGridAdapter owner;
    public final ImageView iconView;

    public StickerViewHolder(final StickerGridAdapter owner, final View view) {
        super(view);
        this.owner = owner;
        this.iconView = view.findViewById(R.id.sticker_icon);
        view.setOnClickListener(new IndexedClickListener(this, 10));
    }
}
