// Stand-in for the bundled media library: the audio sink; writes PCM to an AudioTrack.
package audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes PCM to an AudioTrack in stream mode. Tracks are released on a shared background thread,
 * because releasing can block; the thread ends once no release is pending.
 */
public class AudioSink {
    /** Guards releaseExecutor and pendingReleaseCount. */
    public static final Object RELEASE_EXECUTOR_LOCK = new Object();
    /** Runs pending AudioTrack releases; null while none is pending. */
    public static ExecutorService releaseExecutor;
    /** Number of pending releases. */
    public static int pendingReleaseCount;

    public final audio.AudioTrackReleaseListener listener;
    public final Handler listenerHandler;
    public final OutputCapabilities capabilities;
    public final AudioTrackBufferSizes bufferSizing;
    public AudioTrackConfig config;
    public AudioTrack audioTrack;
    public float volume = 1.0f;
    /** Frames written since the last configure or flush. */
    public long writtenFrames;
    /** Media time of the first frame written after the last configure or flush. */
    public long startTimeUs;
    private long playStartRealtimeMs = -1;
    private long playedBeforeUs;

    public AudioSink(audio.AudioTrackReleaseListener listener, Handler listenerHandler, OutputCapabilities capabilities, AudioTrackBufferSizes bufferSizing) {
        this.listener = listener;
        this.listenerHandler = listenerHandler;
        this.capabilities = capabilities;
        this.bufferSizing = bufferSizing;
    }

    /** Sets up a new AudioTrack for PCM of the given encoding, rate and channel count. */
    public void configure(int encoding, int sampleRate, int channelCount, long startTimeUs) {
        if (!capabilities.supports(encoding, channelCount)) {
            throw new IllegalArgumentException("Unsupported PCM: encoding " + encoding + ", " + channelCount + " channels");
        }
        releaseTrack();
        int channelMask = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO
                : channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_5POINT1;
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
        int frameSize = channelCount * AudioTrackConfig.bytesPerSample(encoding);
        int bufferSize = Math.max(bufferSizing.bufferSize(Math.max(minBuffer, frameSize)), sampleRate * frameSize / 10);
        config = new AudioTrackConfig(encoding, sampleRate, channelMask, channelCount, bufferSize);
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(encoding)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        audioTrack.setVolume(volume);
        writtenFrames = 0;
        this.startTimeUs = startTimeUs;
        playedBeforeUs = 0;
        playStartRealtimeMs = -1;
    }

    /** Writes size bytes (whole frames) and blocks until the track took them; returns the bytes written. */
    public int write(byte[] data, int offset, int size) {
        if (audioTrack == null) {
            throw new IllegalStateException("configure() first");
        }
        int written = 0;
        while (written < size) {
            int result = audioTrack.write(data, offset + written, size - written, AudioTrack.WRITE_BLOCKING);
            if (result < 0) {
                throw new IllegalStateException("AudioTrack write failed: " + result);
            }
            if (result == 0) {
                break;
            }
            written += result;
        }
        writtenFrames += written / config.frameSize();
        return written;
    }

    public void play() {
        if (audioTrack != null) {
            audioTrack.play();
            if (playStartRealtimeMs == -1) {
                playStartRealtimeMs = SystemClock.elapsedRealtime();
            }
        }
    }

    public void pause() {
        if (audioTrack != null) {
            audioTrack.pause();
            if (playStartRealtimeMs != -1) {
                playedBeforeUs += (SystemClock.elapsedRealtime() - playStartRealtimeMs) * 1000L;
                playStartRealtimeMs = -1;
            }
        }
    }

    /** Drops the written but unplayed data; the next write starts at startTimeUs. */
    public void flush(long startTimeUs) {
        if (audioTrack != null) {
            boolean playing = audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            audioTrack.pause();
            audioTrack.flush();
            if (playing) {
                audioTrack.play();
            }
        }
        writtenFrames = 0;
        this.startTimeUs = startTimeUs;
        playedBeforeUs = 0;
        playStartRealtimeMs = playStartRealtimeMs == -1 ? -1 : SystemClock.elapsedRealtime();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }

    /** Media time of the audio written so far. */
    public long getWrittenUs() {
        return config == null ? startTimeUs : startTimeUs + writtenFrames * 1000000L / config.sampleRate;
    }

    /**
     * Media time being heard now: the time spent playing, held back to the track's playback head
     * when it reports one (a track that took its data at once reports it all played); never past
     * what was written.
     */
    public long getPositionUs() {
        if (audioTrack == null || config == null) {
            return startTimeUs;
        }
        long headFrames = audioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
        long playingUs = playedBeforeUs + (playStartRealtimeMs == -1 ? 0 : (SystemClock.elapsedRealtime() - playStartRealtimeMs) * 1000L);
        long playedUs = headFrames > 0 ? Math.min(headFrames * 1000000L / config.sampleRate, playingUs) : playingUs;
        return startTimeUs + Math.min(playedUs, writtenFrames * 1000000L / config.sampleRate);
    }

    /** Whether everything written has been played. */
    public boolean isEnded() {
        return config != null && getPositionUs() >= getWrittenUs();
    }

    /** Releases the current AudioTrack on the release thread. */
    public void releaseTrack() {
        if (audioTrack == null) {
            return;
        }
        AudioTrack track = audioTrack;
        AudioTrackConfig releasedConfig = config;
        audioTrack = null;
        synchronized (RELEASE_EXECUTOR_LOCK) {
            if (releaseExecutor == null) {
                releaseExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "AudioTrackRelease"));
            }
            pendingReleaseCount++;
            releaseExecutor.execute(() -> {
                try {
                    track.flush();
                    track.release();
                } finally {
                    if (listener != null && listenerHandler.getLooper().getThread().isAlive()) {
                        listenerHandler.post(() -> listener.onAudioTrackReleased(releasedConfig));
                    }
                    synchronized (RELEASE_EXECUTOR_LOCK) {
                        pendingReleaseCount--;
                        if (pendingReleaseCount == 0) {
                            releaseExecutor.shutdown();
                            releaseExecutor = null;
                        }
                    }
                }
            });
        }
    }
}
