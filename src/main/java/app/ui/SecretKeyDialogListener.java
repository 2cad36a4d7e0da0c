package app.ui;

import org.thoughtcrime.securesms.SecretKeyLoginActivity;

/** Action of the secret-key confirmation dialog, run after it closed: kind 1 submits the login, other kinds only close it. */
public final class SecretKeyDialogListener implements Runnable {
    public final SecretKeyLoginActivity activity;
    public final int kind;

    public SecretKeyDialogListener(SecretKeyLoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) activity.submitLogin();
    }
}
