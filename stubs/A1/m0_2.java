// Stand-in for the bundled media library: who is calling a legacy session (package and ids).
package A1;

public final class m0_2 {
    public final String packageName;
    public final int pid;
    public final int uid;

    public m0_2(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }
}
