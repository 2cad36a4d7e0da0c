/*
 * Shows a centered play/pause button over a player that setVideoSource creates for one uri, with
 * cleanup releasing it.
 */
package org.thoughtcrime.securesms.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.data.PlayerImpl;

/** Video page of the media preview: a player for one uri with a play/pause button. */
public class VideoPlayer extends FrameLayout {
    public PlayerImpl player;
    private final ImageButton toggle;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = new ImageButton(context);
        toggle.setImageResource(android.R.drawable.ic_media_play);
        toggle.setBackground(null);
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // A tap sends the opposite of playWhenReady to setPlaying; with no player it passes false,
        // which setPlaying ignores.
        toggle.setOnClickListener(v -> setPlaying(player != null && !player.getPlayWhenReady()));
    }

    public void setVideoSource(Uri uri, String title, boolean autoplay) {
        // Any earlier player is released first, so each source gets a fresh player.
        cleanup();
        player = new PlayerImpl(getContext());
        player.setMediaItem(new media.common.MediaItem(uri.toString(), uri, title, null));
        player.prepare();
        setPlaying(autoplay);
    }

    public void setPlaying(boolean playing) {
        if (player == null) return;
        player.q(playing);
        // The icon follows the requested state, not the player's reported state.
        toggle.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void cleanup() {
        if (player != null) player.release();
        player = null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Giving this view a listener replaces the toggle's play/pause handler instead of
        // listening on the frame.
        toggle.setOnClickListener(l);
    }
}
