/*
 * Shows one chat's media in four tabs; TYPES and TITLES are both indexed by tab position. Each row
 * of TYPES gives the three message types passed to getChatMedia, with 0 filling slots that aren't
 * needed. The first tab shows a GalleryFragment, added once. The other tabs fill a plain list
 * whose rows map back to message ids through shown, and open picks a viewer by tab and message
 * type.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import accounts.AccountHolder;
import app.ui.BaseActivity;
import app.ui.GalleryFragment;
import app.ui.TabSelectionListener;

/** A chat's shared media by kind: gallery, files, audio, apps; a tap opens the item. */
public class AllMediaActivity extends BaseActivity {
    /**
     * Each row has exactly three entries because getChatMedia takes three types.
     */
    private static final int[][] TYPES = {
            {DcMsg.DC_MSG_IMAGE, DcMsg.DC_MSG_GIF, DcMsg.DC_MSG_VIDEO},
            {DcMsg.DC_MSG_FILE, 0, 0},
            {DcMsg.DC_MSG_AUDIO, DcMsg.DC_MSG_VOICE, 0},
            {DcMsg.DC_MSG_WEBXDC, 0, 0}};
    private static final int[] TITLES = {R.string.all_media_gallery, R.string.all_media_files, R.string.all_media_audio, R.string.all_media_apps};
    public TabLayout tabLayout;
    private ListView list;
    private DcContext dcContext;
    private int chatId;
    /**
     * List row i shows message shown[i]; the array is replaced on every selectTab.
     */
    private int[] shown = new int[0];
    /**
     * Stays -1 until the first selectTab runs.
     */
    private int selectedTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_media_activity);
        dcContext = AccountHolder.getContext(this);
        chatId = getIntent().getIntExtra("chat_id", 0);
        tabLayout = findViewById(R.id.all_media_tabs);
        list = findViewById(R.id.all_media_list);
        for (int title : TITLES) tabLayout.addTab(tabLayout.newTab().setText(title));
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this, 0));
        list.setOnItemClickListener((parent, view, position, id) -> open(shown[position]));
        findViewById(R.id.all_media_back).setOnClickListener(v -> finish());
        // After recreation the fragment manager already holds the gallery, so it is added only
        // when missing. commitNow makes it present before selectTab(0) runs.
        if (getSupportFragmentManager().findFragmentById(R.id.all_media_gallery) == null) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            GalleryFragment gallery = new GalleryFragment();
            gallery.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.all_media_gallery, gallery).commitNow();
        }
        selectTab(0);
    }

    /** Lists the chat's messages of the tab's kind, newest first. */
    public void selectTab(int position) {
        // A negative position is ignored and leaves the current tab and list unchanged.
        if (position < 0) return;
        selectedTab = position;
        // The gallery tab shows the selectable grid, the other tabs the list.
        findViewById(R.id.all_media_gallery).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        list.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        int[] t = TYPES[position];
        // The list is filled even on the gallery tab, where it stays hidden.
        int[] ids = dcContext.getChatMedia(chatId, t[0], t[1], t[2]);
        shown = new int[ids.length];
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // Reverses the order from getChatMedia; for example, ids {4, 9, 12} become shown {12,
            // 9, 4}.
            shown[i] = ids[ids.length - 1 - i];
            DcMsg msg = dcContext.getMsg(shown[i]);
            // Apps are listed by the "name" in their webxdc info, falling back to the file name;
            // every other type is listed by file name.
            rows.add(msg.getType() == DcMsg.DC_MSG_WEBXDC ? msg.getWebxdcInfo().optString("name", msg.getFilename()) : msg.getFilename());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void open(int msgId) {
        DcMsg msg = dcContext.getMsg(msgId);
        // On the gallery tab the message opens in the media preview.
        if (selectedTab == 0) {
            startActivity(new Intent(this, MediaPreviewActivity.class).putExtra("dc_msg_id", msgId).putExtra("left_is_recent", true));
        } else if (msg.getType() == DcMsg.DC_MSG_WEBXDC) {
            WebxdcActivity.openWebxdcActivity(msgId, this, "", false);
        } else {
            // Files and audio are opened through AccountHolder with a view action.
            AccountHolder.openForAction(msgId, this, Intent.ACTION_VIEW);
        }
    }
}
