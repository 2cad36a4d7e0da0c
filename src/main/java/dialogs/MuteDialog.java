package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import org.thoughtcrime.securesms.R;

/** Asks how long to mute: an hour, eight hours, a day, a week or always (-1). */
public final class MuteDialog {
    private static final long[] DURATIONS = {3600, 8 * 3600, 24 * 3600, 7 * 24 * 3600, -1};

    /** Told the chosen mute duration in seconds, -1 for always. */
    public interface MuteListener {
        void onMuted(long seconds);
    }

    private MuteDialog() {
    }

    public static void show(Activity activity, MuteListener listener) {
        new AlertDialog.Builder(activity).setTitle(R.string.menu_mute)
                .setItems(R.array.mute_durations, (dialog, which) -> listener.onMuted(DURATIONS[which]))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
