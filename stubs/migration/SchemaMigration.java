// Stand-in for Room's migration (no Room artifact is in the build): moves a database schema from
// one version to another.
package migration;

public abstract class SchemaMigration {
    public final int startVersion;
    public final int endVersion;

    public SchemaMigration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }
}
