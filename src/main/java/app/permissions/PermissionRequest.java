/*
 * Runs a runtime permission request. The caller fills in requestedPermissions, ifNeeded and
 * onGranted, then calls execute. execute either runs onGranted at once or adds a ResultFragment
 * linked back to this request and asks through it. The fragment's callback removes the fragment
 * and runs onGranted only when every answer is a grant.
 */
package app.permissions;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Asks for requestedPermissions through a headless fragment and runs onGranted once all are granted. */
public final class PermissionRequest {
    public final FragmentActivity activity;
    public String[] requestedPermissions = new String[0];
    /** When set, permissions already held run onGranted without asking. */
    public boolean ifNeeded;
    public Runnable onGranted;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        if (ifNeeded && allGranted()) {
            if (onGranted != null) onGranted.run();
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.request = this;
        // commitNow attaches the fragment synchronously, so it is attached before
        // requestPermissions is called on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitNow();
        fragment.requestPermissions(requestedPermissions, 1);
    }

    public boolean allGranted() {
        for (String p : requestedPermissions) {
            // An empty list passes, so with ifNeeded set and no permissions, onGranted runs
            // without asking.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Receives the system's answer and removes itself. */
    public static final class ResultFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is removed whatever the answer, and the removal still goes through
            // after the activity's state was saved.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // request is a plain field, so a fragment recreated by the system has none and does
            // nothing.
            if (request == null) return;
            for (int r : grantResults) if (r != PackageManager.PERMISSION_GRANTED) return;
            // An empty result, as when the request is interrupted, runs nothing.
            if (grantResults.length > 0 && request.onGranted != null) request.onGranted.run();
        }
    }
}
