package org.thoughtcrime.securesms.components.audioplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.service.AudioPlaybackService;

/** Voice message / audio file row: play-pause through AudioPlaybackService, a seek bar and the time. */
public class AudioView extends LinearLayout implements ServiceConnection {
    public final SeekBar seekBar;
    private final ImageButton playButton;
    private final TextView timeView;
    private AudioPlaybackService service;
    private Uri uri;
    private String mediaId;
    private final Runnable tick = this::updateProgress;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.audio_view, this);
        seekBar = findViewById(R.id.seek);
        playButton = findViewById(R.id.play);
        timeView = findViewById(R.id.duration);
        playButton.setOnClickListener(v -> toggle());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && isMine()) service.player.seekTo(progress);
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setAudio(DcMsg msg) {
        uri = Uri.fromFile(msg.getFileAsFile());
        mediaId = "msg:" + msg.getId();
        timeView.setText(msg.getFilename());
        seekBar.setProgress(0);
    }

    private boolean isMine() {
        return service != null && service.player.mediaItem != null && mediaId.equals(service.player.mediaItem.mediaId);
    }

    private void toggle() {
        if (uri == null) return;
        Context ctx = getContext();
        if (isMine() && service.player.isPlaying()) {
            service.player.pause();
        } else if (isMine()) {
            service.player.play();
        } else {
            ctx.startService(new Intent(ctx, AudioPlaybackService.class).setAction(AudioPlaybackService.ACTION_PLAY)
                    .setData(uri).putExtra(AudioPlaybackService.EXTRA_MEDIA_ID, mediaId));
        }
        if (service == null) ctx.bindService(new Intent(ctx, AudioPlaybackService.class), this, Context.BIND_AUTO_CREATE);
        removeCallbacks(tick);
        postDelayed(tick, 200);
    }

    private void updateProgress() {
        boolean playing = isMine() && service.player.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (isMine()) {
            long duration = service.player.getDuration();
            long position = service.player.getCurrentPosition();
            if (duration > 0) seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            timeView.setText(String.format(java.util.Locale.ROOT, "%d:%02d", position / 60000, position / 1000 % 60));
        }
        if (playing) postDelayed(tick, 500);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((AudioPlaybackService.LocalBinder) binder).getService();
        updateProgress();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        if (service != null) getContext().unbindService(this);
        service = null;
        super.onDetachedFromWindow();
    }
}
