package notifications;

/** The notification privacy preference ("all", "contact" or "none") with its display options. */
public final class PrivacySettings {
    public final String preference;
    public final int kind;
    public final boolean flag;

    public PrivacySettings(String preference, int kind, boolean flag) {
        this.preference = preference;
        this.kind = kind;
        this.flag = flag;
    }
}
