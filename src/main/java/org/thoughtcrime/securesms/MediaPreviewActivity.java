/*
 * Fills a ViewPager in one of two modes. With no message id but an intent uri, a single-item
 * MediaPagerAdapter shows that uri with its type, file name and date. Otherwise the chat's image,
 * GIF and video message ids go into a MediaPreviewAdapter, the pager opens on the given message,
 * and each page change is passed to the adapter through the MediaPagerSource it implements.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMediaGalleryElement;
import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;
import app.ui.BaseActivity;
import app.ui.MediaPagerAdapter;
import app.ui.MediaPagerSource;
import app.ui.MediaPreviewAdapter;

/** Full-screen media pager: all images and videos of the message's chat (dc_msg_id), or one uri given as the intent data. */
public class MediaPreviewActivity extends BaseActivity {
    /**
     * Counts live instances: incremented in onCreate and decremented in onDestroy.
     */
    public static int instanceCount;
    private ViewPager pager;
    private MediaPagerSource source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        setContentView(R.layout.media_preview_activity);
        pager = findViewById(R.id.media_pager);
        findViewById(R.id.media_preview_close).setOnClickListener(v -> finish());
        Intent intent = getIntent();
        int msgId = intent.getIntExtra("dc_msg_id", 0);
        if (msgId == 0 && intent.getData() != null) {
            MediaPagerAdapter single = new MediaPagerAdapter(this, null, getWindow(), intent.getData(), intent.getType(),
                    intent.getStringExtra("file_name"), intent.getLongExtra("date", 0));
            source = single;
            pager.setAdapter(single);
            return;
        }
        DcContext dcContext = AccountHolder.getContext(this);
        DcMsg msg = dcContext.getMsg(msgId);
        int[] media = dcContext.getChatMedia(msg.getChatId(), DcMsg.DC_MSG_IMAGE, DcMsg.DC_MSG_GIF, DcMsg.DC_MSG_VIDEO);
        int position = 0;
        // If the message is not among the media, position stays 0 and the pager opens on the first
        // gallery item.
        for (int i = 0; i < media.length; i++) if (media[i] == msgId) position = i;
        // With 5 media and the message at gallery index 1, the pager opens on page 3 by default
        // and on page 1 when left_is_recent is set.
        boolean leftIsRecent = intent.getBooleanExtra("left_is_recent", false);
        MediaPreviewAdapter adapter = new MediaPreviewAdapter(this, null, getWindow(), new DcMediaGalleryElement(media, position, dcContext), leftIsRecent);
        adapter.ready = true;
        source = adapter;
        pager.setAdapter(adapter);
        // Without leftIsRecent the newest is on the right: page p shows gallery index count-1-p.
        pager.setCurrentItem(leftIsRecent ? position : media.length - 1 - position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                source.onPageChanged(page);
            }
        });
    }

    @Override
    public void onDestroy() {
        instanceCount--;
        super.onDestroy();
    }
}
