package avatars;

import address.Address;

/** What an avatar shows: whose address it belongs to. */
public class AvatarInfo {
    public final Address address;

    public AvatarInfo(Address address) {
        this.address = address;
    }
}
