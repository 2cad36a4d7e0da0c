/*
 * Displays one media item: pictures are decoded from the content resolver into an image view, and
 * videos go to a player that stays a ViewStub until the first video is shown. Both set and
 * setMedia pass their arguments to show(), which chooses the path by MIME type and hides the other
 * view. A pinch on the picture sends its scale factor and focus point to an ActionDispatcher
 * wrapped around the ZoomController. cleanup() drops the bitmap, and it cleans up the player only
 * if the player was ever inflated.
 */
package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.video.VideoPlayer;

import app.dispatch.ActionDispatcher;
import zoom.ZoomController;

/** One media page: a zoomable picture, or the video player inflated on first use. */
public class MediaView extends FrameLayout {
    public ImageView imageView;
    public Stub<VideoPlayer> videoStub;
    /** Pinch zoom of the picture. */
    public ZoomController zoom;

    /** A view inflated from its ViewStub the first time it is asked for. */
    public static final class Stub<T extends View> {
        /**
         * Set to null after inflation, because a ViewStub can be inflated only once and then
         * leaves the hierarchy.
         */
        private ViewStub stub;
        private T view;

        public Stub(ViewStub stub) {
            this.stub = stub;
        }

        /**
         * Lets callers hide or clean up the player without inflating it, which get() would do.
         */
        public boolean isResolved() {
            return view != null;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // The first call inflates the view and caches it, and every later call returns the
            // cache, so the stub is used once.
            if (view == null) {
                view = (T) stub.inflate();
                stub = null;
            }
            return view;
        }
    }

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_view, this);
        imageView = findViewById(R.id.image);
        videoStub = new Stub<>(findViewById(R.id.video_player_stub));
        zoom = new ZoomController(imageView);
        ActionDispatcher zoomer = new ActionDispatcher(zoom, 0);
        // Each scale step forwards its own factor and focus point. Returning true marks the step
        // as handled, so the detector measures the next factor from the current span.
        ScaleGestureDetector pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomer.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // The detector's result is returned, so the image view consumes the touches the detector
        // handles.
        imageView.setOnTouchListener((v, event) -> pinch.onTouchEvent(event));
    }

    /** Shows a gallery message's file; size is its byte count. */
    public void set(Object loader, Window window, Uri uri, String fileName, String mimeType, long size, boolean autoplay) throws IOException {
        show(uri, mimeType, fileName, autoplay);
    }

    /** Shows a single uri; timestamp only describes it. */
    public void setMedia(Object loader, Window window, Uri uri, String mimeType, String fileName, long timestamp, boolean autoplay) throws IOException {
        show(uri, mimeType, fileName, autoplay);
    }

    private void show(Uri uri, String mimeType, String fileName, boolean autoplay) throws IOException {
        // Any MIME type starting with video/ goes to the player, inflating it on first use. A null
        // type or any other type is decoded as a bitmap.
        if (mimeType != null && mimeType.startsWith("video/")) {
            imageView.setVisibility(GONE);
            VideoPlayer player = videoStub.get();
            player.setVisibility(VISIBLE);
            player.setVideoSource(uri, fileName, autoplay);
            return;
        }
        // openInputStream may return null, hence the explicit IOException. try-with-resources
        // closes the stream even if decoding throws. A stream that cannot be decoded gives a null
        // bitmap and leaves the image empty.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        imageView.setVisibility(VISIBLE);
        // The isResolved check means showing a picture never inflates the player just to hide it.
        if (videoStub.isResolved()) videoStub.get().setVisibility(GONE);
    }

    public void cleanup() {
        imageView.setImageDrawable(null);
        if (videoStub.isResolved()) videoStub.get().cleanup();
    }
}
