/*
 * PagerAdapter that shows a single media item in a ViewPager. instantiateItem inflates a page,
 * loads the URI, type, name and timestamp given at construction into its MediaView, and adds the
 * page to the pager; destroyItem cleans that MediaView up before removing the page. Pages are
 * matched by the view itself, and the MediaPagerSource methods describe the same one item whatever
 * the position.
 */
package app.ui;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import java.io.IOException;

import org.thoughtcrime.securesms.MediaPreviewActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.MediaView;

/**
 * Single-page adapter: getCount() always reports 1 page, showing the one media item.
 */
public final class MediaPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements MediaPagerSource {
    public final LayoutInflater inflater;
    public final com.bumptech.glide.RequestManager mediaLoader;
    public final Window window;
    public final Uri mediaUri;
    public final String mimeType;
    public final String fileName;
    public final long timestamp;

    public MediaPagerAdapter(MediaPreviewActivity mediaPreviewActivity, com.bumptech.glide.RequestManager loader, Window window, Uri uri, String mime, String fileName, long timestamp) {
        this.mediaLoader = loader;
        this.window = window;
        this.mediaUri = uri;
        this.mimeType = mime;
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.inflater = LayoutInflater.from(mediaPreviewActivity);
    }

    @Override
    public void destroyItem(android.view.ViewGroup viewPager, int i, Object obj) {
        FrameLayout frameLayout = (FrameLayout) obj;
        ((MediaView) frameLayout.findViewById(R.id.media_view)).cleanup();
        viewPager.removeView(frameLayout);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup viewPager, int i) {
        View page = this.inflater.inflate(R.layout.media_view_page, viewPager, false);
        try {
            ((MediaView) page.findViewById(R.id.media_view)).setMedia(this.mediaLoader, this.window, this.mediaUri, this.mimeType, this.fileName, this.timestamp, true);
        } catch (IOException e) {
            Log.w("MediaPreviewActivity", e);
        }
        viewPager.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Identity comparison works because instantiateItem returns the inflated page view as its
        // key object.
        return view == obj;
    }

    @Override
    public void onPageChanged(int i) {
    }

    @Override
    public MediaItem createPage(int position) {
        // Position is ignored: the item carries only the URI, type and file name, with fixed
        // values for everything else.
        return new MediaItem(null, this.mediaUri, this.mimeType, this.fileName, 0, -1L, -1L, true);
    }
}
