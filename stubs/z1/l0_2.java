// Stand-in for the bundled media library: identifies a controller connection of the session service.
package z1;

public final class l0_2 {
    public final String packageName;
    public final int uid;

    public l0_2(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }
}
