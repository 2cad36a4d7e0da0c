package app.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Main and background threads, the clipboard, and checks and styling for screens and dialogs. */
public final class ActivityChecks {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Red of destructive dialog actions. */
    private static final int DESTRUCTIVE_COLOR = 0xffe53935;

    private static final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ActivityChecks-background");
        thread.setDaemon(true);
        return thread;
    });

    private ActivityChecks() {
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        background.execute(task);
    }

    /**
     * Colours a button of a shown dialog as a destructive action; which is a DialogInterface
     * BUTTON_* value.
     */
    public static void styleButton(Dialog dialog, int which) {
        int id = which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1
                : which == DialogInterface.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
        Button button = dialog.findViewById(id);
        if (button != null) {
            button.setTextColor(DESTRUCTIVE_COLOR);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** The clipboard's first item as text, or "" when the clipboard is empty. */
    public static String readClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /** Whether the context belongs to an activity that is neither finishing nor destroyed. */
    public static boolean isAvailable(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
