/*
 * Avatar backed by the photo of an Android system contact, keyed by the photo URI and decoded from
 * the contacts provider's stream.
 */
package avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.net.Uri;

import address.Address;

import java.io.IOException;
import java.io.InputStream;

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

    @Override
    public Bitmap loadBitmap(Context context) {
        // The provider returns a null stream when the contact has no photo; try-with-resources
        // skips closing a null resource, so this yields a null bitmap rather than an error.
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photo)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
