// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging is not served).
// The push service is not rebuilt: this installation's token is made from its installation id.
package com.google.firebase.messaging;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

import com.google.firebase.installations.FirebaseInstallations;

import app.account.AppUtil;
import app.backup.DeferredTask;
import app.dispatch.ActionDispatcher;

/** Push messaging entry point; the token names this app installation. */
public class FirebaseMessaging {
    /** The token store, shared by all instances; null until one is set up. */
    public static ActionDispatcher store;
    private static final FirebaseInstallations INSTALLATION = new FirebaseInstallations();

    public FirebaseMessaging() {
    }

    /**
     * Starts push messaging for the app: as the push library does when it starts, the proxy
     * notification setting (on, the library's default) is applied once (DeferredTask kind 1).
     */
    public FirebaseMessaging(Context context) {
        if (Build.VERSION.SDK_INT >= 29
                && !AppUtil.getFirebaseMessagingPrefs(context).getBoolean("proxy_notification_initialized", false)) {
            new DeferredTask(1, context, new TaskCompletionSource<Void>(), true).run();
        }
    }

    public String blockingGetToken() throws IOException {
        return "push:" + INSTALLATION.getId();
    }
}
