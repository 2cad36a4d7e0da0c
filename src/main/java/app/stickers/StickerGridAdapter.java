/*
 * Shows sticker images read from the app's assets in a RecyclerView. onCreateViewHolder builds a
 * bare ImageView with a fixed id and hands it to a StickerViewHolder together with this adapter.
 * onBindViewHolder records the asset path on the holder and decodes the image into it.
 * getItemCount follows the list given to the constructor, which is kept as passed rather than
 * copied.
 */
package app.stickers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageeditor.StickerViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.scribbles.StickerSelectActivity;

/** Grid of sticker assets; a tap hands the sticker's asset path to the listener. */
public final class StickerGridAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    public final Context context;
    public final List<String> stickerPaths;
    public final StickerSelectActivity listener;

    public StickerGridAdapter(Context context, List<String> stickerPaths, StickerSelectActivity listener) {
        this.context = context;
        this.stickerPaths = stickerPaths;
        this.listener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(context);
        icon.setId(R.id.sticker_icon);
        // adjustViewBounds lets the view keep the decoded bitmap's aspect ratio inside the grid
        // cell.
        icon.setAdjustViewBounds(true);
        return new StickerViewHolder(this, icon);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // The path is stored before decoding, so the holder keeps it even when the asset cannot be
        // opened.
        holder.stickerName = stickerPaths.get(position);
        try (InputStream in = context.getAssets().open(holder.stickerName)) {
            holder.iconView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // Clearing the image keeps a recycled holder from still showing the previous sticker
            // after a failed open.
            holder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }
}
