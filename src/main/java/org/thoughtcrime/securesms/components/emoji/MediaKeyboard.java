/*
 * Builds a panel in code: a two-tab TabLayout above an emoji GridView and a four-column sticker
 * RecyclerView. Both grids have equal weight in a vertical column, and only one is visible at a
 * time. The panel starts hidden with the emoji grid filled, and show, hide and isShowing toggle
 * its visibility for AttachedInput. A tap on an emoji inserts it into the keyboardListener panel's
 * text field. The sticker list is rebuilt from bundled assets, and each asset is copied into the
 * cache directory the first time.
 */
package org.thoughtcrime.securesms.components.emoji;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.InputPanel;

import app.ui.TabSelectionListener;
import inputs.AttachedInput;

/** Panel under the compose row with an emoji tab and a sticker tab (the bundled sticker assets). */
public class MediaKeyboard extends FrameLayout implements AttachedInput {
    public InputPanel keyboardListener;
    private final GridView grid;
    private final RecyclerView stickerGrid;
    private final stickers.StickerAdapter stickerAdapter = new stickers.StickerAdapter(this);

    public MediaKeyboard(Context context) {
        this(context, null);
    }

    public MediaKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(context);
        tabs.addTab(tabs.newTab().setText(R.string.media_keyboard_emoji));
        tabs.addTab(tabs.newTab().setText(R.string.media_keyboard_stickers));
        tabs.addOnTabSelectedListener(new TabSelectionListener(this, 1));
        grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        // 48 dp converted to pixels, e.g. 144 px at density 3.0. AUTO_FIT then puts as many
        // columns in a row as fit.
        grid.setColumnWidth(Math.round(48 * getResources().getDisplayMetrics().density));
        grid.setOnItemClickListener((parent, view, position, id) -> picked(position));
        column.addView(tabs);
        // Height 0 with weight 1 lets the visible grid fill the space below the tabs. The GONE
        // grid takes no space.
        column.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        stickerGrid = new RecyclerView(context);
        stickerGrid.setLayoutManager(new GridLayoutManager(context, 4));
        stickerGrid.setAdapter(stickerAdapter);
        column.addView(stickerGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column);
        setVisibility(GONE);
        // Fills the emoji grid so the panel has content before any tab event.
        onFirstTabSelected();
    }

    /** Emoji tab: the Unicode emoticons block. */
    public void onFirstTabSelected() {
        grid.setVisibility(VISIBLE);
        stickerGrid.setVisibility(GONE);
        List<String> emoji = new ArrayList<>();
        // 0x1F600 to 0x1F64F inclusive is 80 code points. Character.toChars turns each one into a
        // surrogate-pair string.
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) emoji.add(new String(Character.toChars(cp)));
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, emoji));
    }

    /**
     * Sticker tab: every file in the asset folders under stickers/, as files in the cache; a tap
     * sends one (ClickDispatcher kind 15).
     */
    public static void onOtherTabSelected(MediaKeyboard keyboard) {
        keyboard.grid.setVisibility(GONE);
        keyboard.stickerGrid.setVisibility(VISIBLE);
        // Clearing first keeps repeated selections of the tab from adding duplicate entries.
        keyboard.stickerAdapter.stickers.clear();
        try {
            // A folder lists its files; an entry that lists nothing is a file itself.
            String[] groups = keyboard.getContext().getAssets().list("stickers");
            // A null listing counts as empty.
            for (String group : groups == null ? new String[0] : groups) {
                String[] files = keyboard.getContext().getAssets().list("stickers/" + group);
                // Example: group cats holding a.webp gives stickers/cats/a.webp. A top-level entry
                // x.webp has no children, takes the empty name and gives stickers/x.webp.
                for (String file : files == null || files.length == 0 ? new String[] {""} : files) {
                    String path = "stickers/" + group + (file.isEmpty() ? "" : "/" + file);
                    File copy = new File(keyboard.getContext().getCacheDir(), path);
                    // An existing cached copy is reused, so each asset is copied once per cache
                    // lifetime. Files.copy without options would throw if the target already
                    // existed.
                    if (!copy.exists()) {
                        copy.getParentFile().mkdirs();
                        try (InputStream in = keyboard.getContext().getAssets().open(path)) {
                            Files.copy(in, copy.toPath());
                        }
                    }
                    // Each file, whether reused or just copied, is added in listing order.
                    keyboard.stickerAdapter.stickers.add(copy);
                }
            }
        } catch (IOException ignored) {
        }
        // Runs after an IOException too, so the grid shows whatever files were gathered before it.
        keyboard.stickerAdapter.notifyDataSetChanged();
    }

    private void picked(int position) {
        // With no panel attached, a tap does nothing.
        if (keyboardListener == null) return;
        String emoji = (String) grid.getAdapter().getItem(position);
        // getSelectionStart is -1 when the field has no selection. Math.max(0, ...) then inserts
        // at the start.
        keyboardListener.inputField.getText().insert(Math.max(0, keyboardListener.inputField.getSelectionStart()), emoji);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide(boolean immediate) {
        // Both values of immediate hide the panel at once.
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
