package app.ui;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcMsg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The media messages of a chat as a grid of thumbnails; selected ones are dimmed. */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The messages shown, in order. */
    public static final class Source {
        public final List<DcMsg> items = new ArrayList<>();

        public List<DcMsg> getAll() {
            return items;
        }
    }

    public final Source source = new Source();
    public final HashSet<DcMsg> selected = new HashSet<>();
    /** Told of taps and long presses on a thumbnail. */
    public GalleryFragment fragment;

    public Set<DcMsg> getSelectedMessages() {
        return new HashSet<>(selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DcMsg msg = source.items.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageBitmap(msg.getFile() == null ? null : BitmapFactory.decodeFile(msg.getFile()));
        view.setAlpha(selected.contains(msg) ? 0.5f : 1f);
        if (fragment != null) {
            view.setOnClickListener(v -> fragment.onItemClicked(msg, false));
            view.setOnLongClickListener(v -> fragment.onItemClicked(msg, true));
        }
    }

    @Override
    public int getItemCount() {
        return source.items.size();
    }
}
