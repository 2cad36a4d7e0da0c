/*
 * from returns a new, unconfigured PermissionRequest bound to the activity.
 */
package app.permissions;

import androidx.fragment.app.FragmentActivity;

/** Entry to runtime permission requests. */
public final class Permissions {
    private Permissions() {
    }

    public static PermissionRequest from(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }
}
