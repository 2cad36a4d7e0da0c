package avatar;

import android.content.Context;

import chat.delta.rpc.types.VcardContact;

/** The base64 image carried by a vCard contact. */
public final class VcardAvatar implements Avatar {
    public final VcardContact vcard;

    public VcardAvatar(VcardContact vcard) {
        this.vcard = vcard;
    }

    @Override
    public String getKey(Context context) {
        return "vcard:" + vcard.addr + ":" + vcard.profileImage.hashCode();
    }
}
