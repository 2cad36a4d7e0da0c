// Stand-in for the bundled media library: the result of a session command (0 success, negative errors).
package app.session;

import android.os.Bundle;
import android.os.SystemClock;

public final class SessionResult {
    public final int resultCode;
    public final long completionTimeMs;

    public SessionResult(int resultCode) {
        this.resultCode = resultCode;
        this.completionTimeMs = SystemClock.elapsedRealtime();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putLong("completionTimeMs", completionTimeMs);
        return bundle;
    }
}
