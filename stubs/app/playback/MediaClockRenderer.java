// Stand-in for the bundled media library: the audio renderer. Takes PCM samples from an extractor, writes them
// to its audio sink and serves as the playback clock.
package app.playback;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Handler;
import app.audio.AudioCapabilities;
import app.data.MediaClock;
import app.data.Renderer;
import app.data.RendererListener;
import app.model.PlaybackParameters;
import audio.AudioEventDispatcher;
import java.util.Arrays;

/**
 * One object serves as track output, renderer and clock. a() configures the sink from the format,
 * using 16-bit PCM when format.G is -1, and restarts playback if started. b() appends read bytes
 * to a growing pending buffer. e() then writes the sample found at pendingLength - offset - size
 * and shifts the trailing offset bytes down. Sink errors are posted as a kind-5 DispatchTask and
 * then rethrown. If the AudioTrack refuses new speed or pitch, parameters fall back to DEFAULT,
 * and position comes from the sink.
 */
public final class MediaClockRenderer implements Renderer, MediaClock, media.extractor.TrackOutput {
    public final Context context;
    public final AudioCapabilities capabilities;
    public final AudioEventDispatcher eventDispatcher;
    public final audio.AudioSink sink;
    public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    public media.common.Format format;
    /** Sample bytes appended but not yet written. */
    private byte[] pending = new byte[0];
    private int pendingLength;
    private long nextStartUs;
    private boolean started;

    public MediaClockRenderer(Context context, AudioCapabilities capabilities, Handler handler, RendererListener listener,
            audio.AudioSink sink) {
        this.context = context;
        this.capabilities = capabilities;
        this.eventDispatcher = new AudioEventDispatcher(handler, listener);
        this.sink = sink;
    }

    /** The next samples start at positionUs (after a seek or a new item). */
    public void resetPosition(long positionUs) {
        nextStartUs = positionUs;
        pendingLength = 0;
        sink.flush(positionUs);
    }

    // Track output side.

    @Override
    public void a(media.common.Format format) {
        this.format = format;
        try {
            sink.configure(format.G == -1 ? android.media.AudioFormat.ENCODING_PCM_16BIT : format.G, format.F, format.E,
                    nextStartUs);
            applyParameters();
            if (started) {
                sink.play();
            }
        } catch (RuntimeException e) {
            reportError(e);
            throw e;
        }
    }

    @Override
    public int b(P0.q_2 input, int length, boolean allowEndOfInput) {
        if (pending.length < pendingLength + length) {
            pending = Arrays.copyOf(pending, Math.max(pendingLength + length, pending.length * 2));
        }
        int read = input.read(pending, pendingLength, length);
        if (read == -1) {
            if (!allowEndOfInput) {
                throw new IllegalStateException("Unexpected end of input");
            }
            return -1;
        }
        pendingLength += read;
        return read;
    }

    /** Writes the sample (size bytes ending offset bytes before the end of the appended data). */
    @Override
    public void e(long timeUs, int flags, int size, int offset, Object cryptoData) {
        int start = pendingLength - offset - size;
        try {
            sink.write(pending, start, size);
        } catch (RuntimeException e) {
            reportError(e);
            throw e;
        }
        System.arraycopy(pending, start + size, pending, start, offset);
        pendingLength -= size;
    }

    private void reportError(Exception error) {
        Handler handler = (Handler) eventDispatcher.handler;
        if (handler != null) {
            handler.post(new DispatchTask(5, eventDispatcher, error));
        }
    }

    // Renderer side.

    @Override
    public MediaClock getMediaClock() {
        return this;
    }

    @Override
    public void start() {
        started = true;
        sink.play();
    }

    @Override
    public void stop() {
        started = false;
        sink.pause();
    }

    @Override
    public void release() {
        started = false;
        pendingLength = 0;
        sink.releaseTrack();
    }

    // Clock side.

    @Override
    public long getPositionUs() {
        return sink.getPositionUs();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.playbackParameters = parameters;
        applyParameters();
    }

    private void applyParameters() {
        if (sink.audioTrack != null && android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                sink.audioTrack.setPlaybackParams(
                        new PlaybackParams().setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
            } catch (RuntimeException e) {
                // The track keeps its current speed when it refuses the new one.
                playbackParameters = PlaybackParameters.DEFAULT;
            }
        }
    }

    @Override
    public boolean isEnded() {
        return sink.isEnded();
    }
}
