// Stand-in for the push library's (Firebase messaging) internals: handles an intent delivered to the push service.
package app.push;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
