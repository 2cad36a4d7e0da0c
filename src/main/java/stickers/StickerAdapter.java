/*
 * A RecyclerView adapter over the public, mutable stickers list. Each row is a bare ImageView that
 * loads its file by URI, and a tap hands this adapter and the file to ClickDispatcher kind 15.
 * Code that changes the list must notify the adapter, as RecyclerView requires.
 */
package stickers;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Sticker files of the media keyboard; a tap goes to ClickDispatcher kind 15, which sends it through the listener. */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<File> stickers = new ArrayList<>();
    public Object listener;

    public StickerAdapter(Object listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(new ImageView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = stickers.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageURI(Uri.fromFile(file));
        // The listener is replaced on every bind, so a recycled view always acts on the file it
        // currently shows.
        view.setOnClickListener(new ui.click.ClickDispatcher(15, this, file));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
