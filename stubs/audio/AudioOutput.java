// Stand-in for the bundled media library: releases AudioTracks on a shared background thread (second copy).
package audio;

import android.media.AudioTrack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AudioOutput {
    /** Guards releaseExecutor and pendingReleases. */
    public static final Object releaseLock = new Object();
    /** Runs pending releases; null while none is pending. */
    public static ExecutorService releaseExecutor;
    public static int pendingReleases;

    private AudioOutput() {
    }

    /** Flushes and releases track in the background, then signals waiter. */
    public static void release(AudioTrack track, app.data.VerificationDialogHost waiter) {
        synchronized (releaseLock) {
            if (releaseExecutor == null) {
                releaseExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "AudioTrackRelease"));
            }
            pendingReleases++;
            releaseExecutor.execute(() -> {
                try {
                    track.flush();
                    track.release();
                } finally {
                    waiter.signal();
                    synchronized (releaseLock) {
                        if (--pendingReleases == 0) {
                            releaseExecutor.shutdown();
                            releaseExecutor = null;
                        }
                    }
                }
            });
        }
    }
}
