package org.thoughtcrime.securesms.scribbles;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.R;

/** Sticker picker of the image editor: one tab per asset folder under stickers/; returns the picked file as extra_sticker_file. */
public class StickerSelectActivity extends AppCompatActivity {
    public static final String EXTRA_STICKER_FILE = "extra_sticker_file";
    private final List<String> files = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_select_activity);
        grid = findViewById(R.id.sticker_grid);
        TabLayout tabs = findViewById(R.id.sticker_tabs);
        String[] groups = list("stickers");
        for (String group : groups) tabs.addTab(tabs.newTab().setText(group));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                showGroup(groups[tab.getPosition()]);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> onStickerSelected(files.get(position)));
        if (groups.length > 0) showGroup(groups[0]);
    }

    private String[] list(String path) {
        try {
            String[] names = getAssets().list(path);
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    private void showGroup(String group) {
        files.clear();
        for (String name : list("stickers/" + group)) files.add("stickers/" + group + "/" + name);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return files.size();
            }

            public Object getItem(int position) {
                return files.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(StickerSelectActivity.this);
                view.setAdjustViewBounds(true);
                try (InputStream in = getAssets().open(files.get(position))) {
                    view.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    view.setImageDrawable(null);
                }
                return view;
            }
        });
    }

    /** Returns the asset path of the sticker to the editor. */
    public void onStickerSelected(String assetPath) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STICKER_FILE, assetPath));
        finish();
    }
}
