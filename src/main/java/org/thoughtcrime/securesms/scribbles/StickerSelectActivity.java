package org.thoughtcrime.securesms.scribbles;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.thoughtcrime.securesms.R;

import app.imageeditor.StickerPagerAdapter;

/** Sticker picker of the image editor: one page per asset folder under stickers/; returns the picked file as extra_sticker_file. */
public class StickerSelectActivity extends AppCompatActivity {
    public static final String EXTRA_STICKER_FILE = "extra_sticker_file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_select_activity);
        ViewPager pager = findViewById(R.id.sticker_pager);
        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.sticker_tabs);
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < adapter.getCount(); i++) {
            String folder = adapter.getItem(i).getArguments().getString("assets_folder");
            tabs.getTabAt(i).setText(folder.substring(folder.lastIndexOf('/') + 1));
        }
    }

    /** Returns the asset path of the sticker to the editor. */
    public void onStickerSelected(String assetPath) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STICKER_FILE, assetPath));
        finish();
    }
}
