package org.thoughtcrime.securesms.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import org.thoughtcrime.securesms.ApplicationContext;

/** Push: fetches and keeps the push token; a push wakes the accounts so they fetch new mail. */
public class FcmReceiveService extends Service {
    private static final String TAG = "FcmReceiveService";
    public static volatile String token;
    public static volatile boolean registered;

    /** Asks for a push token (blocking, run it off the main thread); true when one was obtained. */
    public static boolean register(Context context) {
        try {
            onNewToken(new FirebaseMessaging(context).blockingGetToken());
            return true;
        } catch (Exception e) {
            Log.w(TAG, "no push token: " + e.getMessage());
            return false;
        }
    }

    public static void onNewToken(String newToken) {
        token = newToken;
        registered = newToken != null;
    }

    /** A push arrived: let every account check for new messages. */
    public static void onMessageReceived(Context context) {
        ApplicationContext.ensureInitialized();
        ApplicationContext.dcAccounts.maybeNetwork();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
