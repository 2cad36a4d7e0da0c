package app;

/** One row of the profile list; type 30 all media, 32 chat step, 35 send message, 45 introduced by. */
public class ProfileItem {
    public final int type;

    public ProfileItem(int type) {
        this.type = type;
    }
}
