// Stand-in for the bundled media library: the audio sink built from the playback service's settings.
package app.playback;

import android.os.Handler;
import android.os.Looper;

public final class MediaSourceSettings extends audio.AudioSink {
    public final PlaybackHolder settings;

    public MediaSourceSettings(PlaybackHolder holder) {
        super(null, new Handler(Looper.getMainLooper()), holder.settings, holder.bufferSizes);
        this.settings = holder;
    }
}
