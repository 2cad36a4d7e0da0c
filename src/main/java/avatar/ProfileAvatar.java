/*
 * Avatar read from the profile image of a chat or of a contact; the image path doubles as the
 * cache key, and loadBitmap decodes that file.
 */
package avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import address.Address;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContact;

/** The profile image of a chat (kind 0) or of a contact (kind 1); its key is the image's path. */
public final class ProfileAvatar implements Avatar {
    public final Address address;
    public final DcChat chat;
    public final DcContact contact;
    public final int kind;

    public ProfileAvatar(Context context, Address address, DcChat chat, DcContact contact, int kind) {
        this.address = address;
        this.chat = chat;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public String getKey(Context context) {
        // Any kind other than 0 reads the contact, so the matching object must not be null.
        String path = kind == 0 ? chat.getProfileImage() : contact.getProfileImage();
        return path == null ? "" : path;
    }

    @Override
    public Bitmap loadBitmap(Context context) {
        String path = getKey(context);
        // An empty key means no image and gives a null bitmap without touching the file system.
        return path.isEmpty() ? null : BitmapFactory.decodeFile(path);
    }
}
