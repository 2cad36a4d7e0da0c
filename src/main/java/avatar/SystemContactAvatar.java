package avatar;

import android.content.Context;
import android.net.Uri;

import address.Address;

/** The photo of the matching system contact. */
public final class SystemContactAvatar implements Avatar {
    public final Address address;
    public final Uri photo;

    public SystemContactAvatar(Address address, Uri photo) {
        this.address = address;
        this.photo = photo;
    }

    @Override
    public String getKey(Context context) {
        return photo.toString();
    }
}
