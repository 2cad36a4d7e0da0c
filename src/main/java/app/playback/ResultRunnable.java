package app.playback;

import org.thoughtcrime.securesms.ApplicationPreferencesActivity;

/** Main-thread report of a background result, by kind: 2 tells the settings whether the key file was written. */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean ok;

    public ResultRunnable(int kind, Object target, boolean ok) {
        this.kind = kind;
        this.target = target;
        this.ok = ok;
    }

    @Override
    public void run() {
        if (kind == 2) ((ApplicationPreferencesActivity.PreferencesFragment) target).onExportDone(ok);
    }
}
