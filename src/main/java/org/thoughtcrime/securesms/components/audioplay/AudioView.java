/*
 * Shows play state and progress for one audio message; the playing itself is done by the
 * controller from AudioPlaybackController.of(context). setAudio records the message id and file
 * URI. A tap pauses, resumes or starts playback through the controller. Seek bar drags reach the
 * player only while the controller is playing this row's item. From attach to detach the view
 * observes the controller's playbackState, and show() updates only for states that match this
 * row's id and URI.
 */
package org.thoughtcrime.securesms.components.audioplay;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.R;

import audio.AudioPlaybackController;
import audio.PlaybackState;
import ui.click.ClickDispatcher;

/**
 * Voice message / audio file row: play-pause, a seek bar and the time. Plays through the screen's
 * AudioPlaybackController; a tap on play first stops another message's playback (ClickDispatcher
 * kind 20).
 */
public class AudioView extends LinearLayout {
    public final SeekBar seekBar;
    private final ImageButton playButton;
    private final TextView timeView;
    /** The message and URI shown, read by kind 20. */
    public final State state = new State();
    private final AudioPlaybackController controller;
    /**
     * Kept as one instance, so removeObserver on detach removes the same object that
     * observeForever registered.
     */
    private final Observer<PlaybackState> observer = this::show;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.audio_view, this);
        seekBar = findViewById(R.id.seek);
        playButton = findViewById(R.id.play);
        timeView = findViewById(R.id.duration);
        controller = AudioPlaybackController.of(context);
        playButton.setOnClickListener(this::toggle);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser skips progress set by show(), so playback updates do not loop back into
                // seekTo.
                if (fromUser && isMine()) controller.player.seekTo(progress);
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setAudio(DcMsg msg) {
        state.audio = new Audio(msg.getId(), Uri.fromFile(msg.getFileAsFile()));
        // The time view shows the file name until playback reports a position.
        timeView.setText(msg.getFilename());
        seekBar.setProgress(0);
    }

    private boolean isMine() {
        // Both the message id and the URI must match the controller's current item.
        return state.audio != null && controller.isPlaying(state.audio.msgId, state.audio.audioUri);
    }

    private void toggle(View v) {
        // Does nothing before setAudio.
        if (state.audio == null) return;
        new ClickDispatcher(20, this, controller).onClick(v);
        // Three cases: this row's item is playing, so pause it; it is loaded but not playing, so
        // resume it; otherwise the controller starts this message from its URI.
        if (isMine() && controller.player.isPlaying()) {
            controller.player.pause();
        } else if (isMine()) {
            controller.player.play();
        } else {
            controller.play(getContext(), state.audio.msgId, state.audio.audioUri);
        }
    }

    /** Follows the controller: the pause icon, position and time while this row's message plays. */
    private void show(PlaybackState playing) {
        boolean mine = state.audio != null && playing.msgId == state.audio.msgId && state.audio.audioUri.equals(playing.audioUri);
        // Only status 2 for this row's item shows the pause icon. Any other status, or another
        // row's item, shows play.
        playButton.setImageResource(mine && playing.status == 2 ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Status 1 leaves the seek bar and the time unchanged. A duration of 0 or less keeps the
        // previous maximum.
        if (mine && playing.status != 1) {
            if (playing.duration > 0) seekBar.setMax((int) playing.duration);
            seekBar.setProgress((int) playing.position);
            // Example: position 125000 ms gives 125000 / 60000 = 2 and 125000 / 1000 % 60 = 5,
            // shown as 2:05.
            timeView.setText(String.format(java.util.Locale.ROOT, "%d:%02d", playing.position / 60000, playing.position / 1000 % 60));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // observeForever is not bound to a lifecycle, so the controller keeps this view as an
        // observer until onDetachedFromWindow removes it.
        controller.playbackState.observeForever(observer);
    }

    @Override
    protected void onDetachedFromWindow() {
        controller.playbackState.removeObserver(observer);
        super.onDetachedFromWindow();
    }

    /** The row's state. */
    public static final class State {
        public Audio audio;
    }

    /** The message and URI shown. */
    public static final class Audio {
        public final int msgId;
        public final Uri audioUri;

        public Audio(int msgId, Uri audioUri) {
            this.msgId = msgId;
            this.audioUri = audioUri;
        }
    }
}
