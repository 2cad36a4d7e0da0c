/*
 * Carries a kind, a target and a result to be run later on the main thread. For kind 0 it treats
 * them as the bind screen and a recovery result, hides the loading indicator and shows the
 * result's error text. Other kinds do nothing.
 */
package app.ui;

import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;

import app.results.RecoveryResult;

/** Main-thread report, by kind: 0 shows a failed e-mail change on the bind screen. */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object result;

    public UiRunnable(int kind, Object target, Object result) {
        this.kind = kind;
        this.target = target;
        this.result = result;
    }

    @Override
    public void run() {
        if (kind == 0) {
            AAMailEmailManageBindActivity activity = (AAMailEmailManageBindActivity) target;
            activity.hideLoading();
            activity.showMessage(((RecoveryResult) result).error);
        }
    }
}
