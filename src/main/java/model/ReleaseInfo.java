package model;

/**
 * The latest app release as the update server describes it: version name and code, where the
 * APK is downloaded from, and the changelog.
 */
public final class ReleaseInfo {
    public final int kind;
    public String versionName;
    public int versionCode;
    public String downloadUrl;
    public String changelog;

    public ReleaseInfo(int kind) {
        this.kind = kind;
    }
}
