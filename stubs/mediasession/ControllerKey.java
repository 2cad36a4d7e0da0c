// Stand-in for the bundled media library: identifies a controller that connects to a session.
package mediasession;

import java.util.Objects;

public final class ControllerKey {
    public final String packageName;
    public final int uid;

    public ControllerKey(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ControllerKey && ((ControllerKey) obj).uid == uid
                && Objects.equals(((ControllerKey) obj).packageName, packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, uid);
    }
}
