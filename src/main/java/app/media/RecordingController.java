/*
 * Starts and stops voice recordings on one background thread. startRecording builds an
 * AudioEncoder, which opens the microphone and codec at once, keeps it in pendingTask and runs its
 * record loop on EXECUTOR. stopRecording takes the encoder back, clears its running flag and
 * blocks until the encoder reports that the file is finished.
 */
package app.media;

import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;

import prefs.AppSettings;

public final class RecordingController {

    public static final ThreadPoolExecutor EXECUTOR;

    static {
        // A single core thread that may time out after 60 idle seconds, so recordings run one at a
        // time in submission order and no thread stays alive while idle.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    public final AppSettings settings;
    public final ConversationActivity activity;
    /**
     * Holds the encoder of the current recording; getAndSet in stopRecording ensures that only one
     * caller gets to stop it.
     */
    public final AtomicReference pendingTask = new AtomicReference<>(null);

    public RecordingController(final ConversationActivity activity) {
        this.activity = activity;
        this.settings = AppSettings.getInstance();
    }

    /** Starts recording into outputPath on the executor; false, with the error shown, when the microphone or codec fails. */
    public boolean startRecording(String outputPath) {
        try {
            AudioEncoder encoder = new AudioEncoder(activity, outputPath);
            pendingTask.set(encoder);
            EXECUTOR.execute(encoder::record);
            return true;
        } catch (IOException | RuntimeException e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Ends the recording and waits until its file is complete: its path, or null when none ran. */
    public String stopRecording() throws InterruptedException {
        AudioEncoder encoder = (AudioEncoder) pendingTask.getAndSet(null);
        if (encoder == null) return null;
        encoder.running = false;
        // The wait is in a loop to cope with spurious wakeups; stop() sets stopped and notifies
        // under this same monitor.
        synchronized (encoder) {
            while (!encoder.stopped) encoder.wait();
        }
        return encoder.outputPath;
    }
}
