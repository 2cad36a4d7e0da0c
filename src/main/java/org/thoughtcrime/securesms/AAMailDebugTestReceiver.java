/*
 * Receives a broadcast carrying login data and runs DispatchTask 26 with it on the receiving
 * thread. The login data is the json extra parsed as an object, or, when that extra is absent, an
 * object built from the addr, pw and key extras.
 */
package org.thoughtcrime.securesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import app.data.DispatchTask;

/** Test hook: a broadcast with extra "json" ({addr, pw, key}) or those extras starts the secret-key auto-login (DispatchTask 26). */
public class AAMailDebugTestReceiver extends BroadcastReceiver {
    public static int MODE;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String json = intent.getStringExtra("json");
            JSONObject login = json != null ? new JSONObject(json) : new JSONObject()
                    .put("addr", intent.getStringExtra("addr")).put("pw", intent.getStringExtra("pw")).put("key", intent.getStringExtra("key"));
            // run() is called directly, so the task runs inside onReceive; the task gets the
            // application context rather than the receiver's.
            new DispatchTask(26, context.getApplicationContext(), login).run();
        } catch (Exception e) {
            // Malformed JSON or a task that throws is logged and dropped, so onReceive never
            // throws.
            Log.w("AAMailDebugTestReceiver", "bad login data", e);
        }
    }
}
