package stats;

import android.app.Activity;

import accounts.AccountHolder;

/** Turns on the sending of usage statistics and then runs the callback. */
public final class StatsHelper {
    private StatsHelper() {
    }

    public static void requestSending(Activity activity, Runnable callback) {
        AccountHolder.setPreference(activity, "stats_sending", "1");
        callback.run();
    }
}
