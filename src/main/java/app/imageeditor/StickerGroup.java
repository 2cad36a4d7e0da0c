/*
 * Builds one page of the sticker picker. newInstance stores the asset folder in the fragment
 * arguments, and onCreateView reads it back, lists that folder's asset files and shows them in a
 * four-column grid. The grid's adapter is given host, so host is read only when the view is
 * created and must be assigned before then.
 */
package app.imageeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.BaseFragment;
import app.stickers.StickerGridAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.scribbles.StickerSelectActivity;

/** One page of the sticker picker: the stickers of one asset folder in a grid. */
public final class StickerGroup extends BaseFragment {
    /** The picker that receives the chosen sticker (not the inherited attach holder). */
    public StickerSelectActivity host;

    /**
     * Storing the folder in the arguments rather than in a field lets it survive the system
     * recreating the fragment.
     */
    public static StickerGroup newInstance(String assetFolder) {
        StickerGroup group = new StickerGroup();
        Bundle args = new Bundle();
        args.putString("assets_folder", assetFolder);
        group.setArguments(args);
        return group;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The key must match the one written in newInstance.
        String folder = getArguments().getString("assets_folder");
        List<String> paths = new ArrayList<>();
        try {
            String[] names = requireContext().getAssets().list(folder);
            if (names != null) {
                for (String name : names) {
                    // list returns names relative to the folder, so each name is prefixed with the
                    // folder: folder "emoji" and name "a.png" give "emoji/a.png".
                    paths.add(folder + "/" + name);
                }
            }
        } catch (IOException e) {
            // A failed listing shows an empty grid rather than a partial one.
            paths.clear();
        }
        RecyclerView grid = new RecyclerView(requireContext());
        grid.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        grid.setAdapter(new StickerGridAdapter(requireContext(), paths, host));
        return grid;
    }
}
