package app.media;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.thoughtcrime.securesms.ConversationActivity;

import prefs.AppSettings;

public final class RecordingController {

    public static final ThreadPoolExecutor EXECUTOR;

    static {
        // One thread runs the tasks one at a time, in submission order, from an unbounded queue.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        // The thread exits after 60 idle seconds. A new one is started on the next submit.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    public final AppSettings settings;
    public final ConversationActivity activity;
    public final AtomicReference pendingTask = new AtomicReference<>(null);

    public RecordingController(final ConversationActivity activity) {
        this.activity = activity;
        this.settings = AppSettings.getInstance();
    }
}
