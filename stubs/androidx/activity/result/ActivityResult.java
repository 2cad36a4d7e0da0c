// Stand-in for androidx.activity.result.ActivityResult (activity 1.2+; the served activity 1.0.0 lacks it).
package androidx.activity.result;

import android.content.Intent;

/** A result code with its data intent. */
public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
