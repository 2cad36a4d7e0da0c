package org.thoughtcrime.securesms.components.emoji;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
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
    private final List<String> stickers = new ArrayList<>();
    private boolean stickerTab;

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
        grid.setColumnWidth(Math.round(48 * getResources().getDisplayMetrics().density));
        grid.setOnItemClickListener((parent, view, position, id) -> picked(position));
        column.addView(tabs);
        column.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1f));
        addView(column);
        setVisibility(GONE);
        onFirstTabSelected();
    }

    /** Emoji tab: the Unicode emoticons block. */
    public void onFirstTabSelected() {
        stickerTab = false;
        List<String> emoji = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) emoji.add(new String(Character.toChars(cp)));
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, emoji));
    }

    /** Sticker tab: every file in the asset folders under stickers/. */
    public static void onOtherTabSelected(MediaKeyboard keyboard) {
        keyboard.stickerTab = true;
        keyboard.stickers.clear();
        try {
            String[] groups = keyboard.getContext().getAssets().list("stickers");
            for (String group : groups == null ? new String[0] : groups) {
                String[] files = keyboard.getContext().getAssets().list("stickers/" + group);
                for (String file : files == null ? new String[0] : files) keyboard.stickers.add("stickers/" + group + "/" + file);
            }
        } catch (IOException ignored) {
        }
        keyboard.grid.setAdapter(new ArrayAdapter<>(keyboard.getContext(), android.R.layout.simple_list_item_1, keyboard.stickers));
    }

    private void picked(int position) {
        if (keyboardListener == null) return;
        if (!stickerTab) {
            String emoji = (String) grid.getAdapter().getItem(position);
            keyboardListener.inputField.getText().insert(Math.max(0, keyboardListener.inputField.getSelectionStart()), emoji);
        } else if (keyboardListener.mediaListener != null) {
            String path = stickers.get(position);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            keyboardListener.mediaListener.sendSticker(Uri.parse("file:///android_asset/" + path), mime == null ? "image/webp" : mime);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide(boolean immediate) {
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
