package avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.List;

/** A group shown by the profile images of up to four of its members. */
public final class GroupAvatar implements Avatar {
    public final int chatId;
    public final List<String> memberImages;

    public GroupAvatar(int chatId, List<String> memberImages) {
        this.chatId = chatId;
        this.memberImages = memberImages;
    }

    /** Null when no member other than self has a profile image. */
    public static GroupAvatar forGroup(DcContext dcContext, int chatId) {
        List<String> images = new ArrayList<>();
        for (int contactId : dcContext.getChatContacts(chatId)) {
            if (contactId == DcContact.DC_CONTACT_ID_SELF) continue;
            String image = dcContext.getContact(contactId).getProfileImage();
            if (image != null && !image.isEmpty() && images.size() < 4) images.add(image);
        }
        return images.isEmpty() ? null : new GroupAvatar(chatId, images);
    }

    @Override
    public String getKey(Context context) {
        return "group:" + chatId + ":" + String.join("|", memberImages);
    }

    /** The first member's image. */
    @Override
    public Bitmap loadBitmap(Context context) {
        return BitmapFactory.decodeFile(memberImages.get(0));
    }
}
