/*
 * Avatar decoded from a vCard's base64 profile image, keyed by the address plus the image text's
 * hash.
 */
package avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import chat.delta.rpc.types.VcardContact;

/** The base64 image carried by a vCard contact. */
public final class VcardAvatar implements Avatar {
    public final VcardContact vcard;

    public VcardAvatar(VcardContact vcard) {
        this.vcard = vcard;
    }

    @Override
    public String getKey(Context context) {
        // The hash of the base64 text makes the key change when the same address carries a
        // different image.
        return "vcard:" + vcard.addr + ":" + vcard.profileImage.hashCode();
    }

    @Override
    public Bitmap loadBitmap(Context context) {
        try {
            byte[] data = Base64.decode(vcard.profileImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
