package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/** Plays one audio message at a time and publishes its state every 100 ms while it plays. */
public class AudioPlaybackController {
    public MediaPlayer player;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MutableLiveData<PlaybackState> playbackState = new MutableLiveData<>();
    private int msgId;
    private Uri uri;
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            playbackState.setValue(new PlaybackState(msgId, uri, player.isPlaying() ? 2 : 3,
                    player.getCurrentPosition(), player.getDuration()));
            if (player.isPlaying()) handler.postDelayed(this, 100);
        }
    };

    public void play(Context context, int msgId, Uri uri) throws java.io.IOException {
        if (player != null) player.release();
        this.msgId = msgId;
        this.uri = uri;
        player = new MediaPlayer();
        player.setDataSource(context, uri);
        player.prepare();
        player.start();
        handler.post(progressRunnable);
    }

    /** Whether this message and URI are what the player holds and it is playing. */
    public boolean isPlaying(int msgId, Uri uri) {
        return player != null && player.isPlaying() && this.msgId == msgId && uri != null && uri.equals(this.uri);
    }
}
