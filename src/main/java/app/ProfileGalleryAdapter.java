/*
 * Shows the media list as a grid of square cropped thumbnails and marks rows in the selected set
 * as activated. The profile fragment and the other code around it fill or change both public
 * collections directly, so redraws depend on notify calls from outside. A tap gives the dispatcher
 * this adapter and the row's message.
 */
package app;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcMsg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Media grid of a profile; a tap goes to ClickDispatcher kind 6 (select or preview). */
public class ProfileGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ProfileFragment fragment;
    public final List<DcMsg> media = new ArrayList<>();
    public final Set<DcMsg> selected = new LinkedHashSet<>();

    public ProfileGalleryAdapter(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Converts 72 dp to pixels. At density 2.0 that is 144 px square.
        int size = Math.round(72 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DcMsg msg = media.get(position);
        ImageView view = (ImageView) holder.itemView;
        // This is set to true or false on every bind, so a recycled cell never keeps the previous
        // message's selection state.
        view.setActivated(selected.contains(msg));
        if (msg.getFile() != null) view.setImageURI(android.net.Uri.parse("file://" + msg.getFile()));
        view.setOnClickListener(new ui.click.ClickDispatcher(6, this, msg));
    }

    @Override
    public int getItemCount() {
        return media.size();
    }
}
