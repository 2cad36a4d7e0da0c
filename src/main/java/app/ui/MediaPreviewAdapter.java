/*
 * Pages through the media messages of a gallery cursor in a ViewPager, mapping each page position
 * to a cursor index that runs from the end unless reverseOrder is set. instantiateItem inflates a
 * page and binds its MediaView, destroyItem cleans it up, and both keep activeViews in step so
 * onPageChanged can reach the view at a position. getCount stays 0 until ready is true.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.b44t.messenger.DcMediaGalleryElement;
import com.b44t.messenger.DcMsg;

import java.io.IOException;

import app.chat.recipient.Recipient;
import com.bumptech.glide.RequestManager;
import org.thoughtcrime.securesms.MediaPreviewActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.MediaView;
import org.thoughtcrime.securesms.video.VideoPlayer;

public final class MediaPreviewAdapter extends androidx.viewpager.widget.PagerAdapter implements MediaPagerSource {

    public final Context appContext;
    public final RequestManager loader;
    public final Window window;
    public final DcMediaGalleryElement gallery;
    public final boolean reverseOrder;
    /**
     * Maps each attached page position to its MediaView.
     */
    public final java.util.WeakHashMap activeViews = new java.util.WeakHashMap();
    /**
     * Starts at the gallery's position; the first page built clears it to -1, so at most that one
     * page autoplays.
     */
    public int pendingPosition;
    public boolean ready;

    public MediaPreviewAdapter(MediaPreviewActivity activity, RequestManager loader,
                               Window window, DcMediaGalleryElement gallery,
                               boolean reverseOrder) {
        this.appContext = activity.getApplicationContext();
        this.loader = loader;
        this.window = window;
        this.gallery = gallery;
        this.reverseOrder = reverseOrder;
        this.pendingPosition = gallery.getPosition();
    }

    @Override
    public final void onPageChanged(int position) {
        MediaView mediaView = (MediaView) activeViews.get(Integer.valueOf(position));
        // Only a tracked page whose video stub is already inflated is touched; image pages and
        // unbuilt pages are skipped.
        if (mediaView != null && mediaView.videoStub.isResolved()) {
            VideoPlayer videoPlayer = (VideoPlayer) mediaView.videoStub.get();
            g3.u0_2 playerControls = videoPlayer.player;
            if (playerControls != null) {
                playerControls.q(false);
            }
        }
    }

    @Override
    public final MediaItem createPage(int position) {
        int messageIndex;
        if (reverseOrder) {
            messageIndex = position;
        } else {
            // Example: with 5 messages and reverseOrder false, position 0 reads index 4 and
            // position 4 reads index 0.
            messageIndex = (gallery.getCount() - 1) - position;
        }
        // The cursor is shared, so getMessage must follow its own move before another caller moves
        // it.
        gallery.moveToPosition(messageIndex);
        DcMsg dcMsg = gallery.getMessage();

        if (dcMsg.getFile() != null) {
            return new MediaItem(
                    Recipient.forMessage(appContext, dcMsg.getId()),
                    Uri.fromFile(dcMsg.getFileAsFile()),
                    dcMsg.getFilemime(),
                    dcMsg.getFilename(),
                    dcMsg.getId(),
                    dcMsg.getDateReceived(),
                    dcMsg.getFilebytes(),
                    dcMsg.isOutgoing()
            );
        } else {
            // A message without a file cannot become a media page, so this throws.
            throw new AssertionError();
        }
    }

    @Override
    public final void destroyItem(android.view.ViewGroup container, int position, Object object) {
        FrameLayout frameLayout = (FrameLayout) object;
        MediaView mv = (MediaView) frameLayout.findViewById(R.id.media_view);
        // object is the frame returned by instantiateItem, so its MediaView is found and released
        // before the frame is removed.
        mv.cleanup();
        activeViews.remove(Integer.valueOf(position));
        container.removeView(frameLayout);
    }

    @Override
    public final int getCount() {
        if (!ready) {
            return 0;
        }
        return gallery.getCount();
    }

    @Override
    public final Object instantiateItem(final android.view.ViewGroup container, int position) {
        View itemView = LayoutInflater.from(appContext).inflate(R.layout.media_view_page, container, false);

        MediaView mv = (MediaView) itemView.findViewById(R.id.media_view);
        boolean autoPlay = position == pendingPosition;
        int messageIndex = reverseOrder ? position : (gallery.getCount() - 1) - position;
        pendingPosition = -1;
        gallery.moveToPosition(messageIndex);

        DcMsg dcMsg = gallery.getMessage();

        try {
            mv.set(loader, window, Uri.fromFile(dcMsg.getFileAsFile()),
                    dcMsg.getFilename(), dcMsg.getFilemime(), dcMsg.getFilebytes(), autoPlay);
        } catch (IOException e) {
            // A file that cannot be opened leaves the page empty but still attaches it, keeping
            // pager and adapter in step.
            Log.w("MediaPreviewActivity", e);
        }

        activeViews.put(Integer.valueOf(position), mv);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the right test.
        return view == object;
    }
}
