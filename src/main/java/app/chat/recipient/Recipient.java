/*
 * Wraps a chat, a contact or a vCard contact as a UI recipient with a stable address, a display
 * name, a colour and an avatar. The full constructor takes the address from whichever source is
 * given, checking the contact first, then the chat, and otherwise using Address.NONE. It may also
 * look up a system-contact photo and notify weakly held listeners when that photo changes.
 * getAvatar tries profile, group, vCard and system-contact images in turn, and getFallbackAvatar
 * and buildAvatarDrawable build a letter drawable from the name and colour. equals and hashCode
 * depend only on the address.
 */
package app.chat.recipient;

import address.Address;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import avatar.Avatar;
import avatar.FallbackAvatar;
import avatar.GroupAvatar;
import avatar.ProfileAvatar;
import avatar.SystemContactAvatar;
import avatar.VcardAvatar;

import chat.delta.rpc.types.VcardContact;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import letters.LetterDrawable;
import letters.LetterDrawableBuilder;

import util.ThreadUtil;
import org.thoughtcrime.securesms.R;

public final class Recipient {

    /**
     * Backed by a WeakHashMap, so registering a listener does not keep it alive. notifyListeners
     * copies the set under the lock before calling out.
     */
    public final Set listeners = Collections.newSetFromMap(new WeakHashMap<RecipientListener, Boolean>());

    public final DcChat chat;
    public final String profileName;
    public final VcardContact vcard;

    public final Address address;

    /**
     * Not final because, for a one-to-one chat, the constructor fills it with the chat's first
     * contact.
     */
    public DcContact contact;

    /**
     * Set only by loadContactPhoto. getAvatar uses it as the last image source before returning
     * null.
     */
    public Uri systemContactPhoto;

    /**
     * Set only to "SELF" for the user's own contact; otherwise it stays null. In the shown code it
     * is read only by toString.
     */
    public String profileAvatar;

    /**
     * Constructs a new instance of {@link Recipient}.
     */
    public Recipient(
            Context context,
            DcChat chat
    ) {
        this(context, chat, null, null, null);
    }

    /**
     * Constructs a new instance of {@link Recipient}.
     */
    public Recipient(
            Context context,
            DcContact ccontact
    ) {
        this(context, null, ccontact, null, null);
    }

    /**
     * Constructs a new instance of {@link Recipient}.
     */
    public Recipient(
            Context context,
            DcContact ccontact,
            String profileName
    ) {
        this(context, null, ccontact, profileName, null);
    }

    /**
     * Constructs a new instance of {@link Recipient}.
     */
    public Recipient(Context context, VcardContact contact) {
        this(context, null, null, null, contact);
    }

    /**
     * Constructs a new instance of {@link Recipient}.
     */
    public Recipient(
            Context context,
            DcChat chat,
            DcContact ccontact,
            String profileName,
            VcardContact vcard
    ) {


        this.chat = chat;
        this.contact = ccontact;
        this.profileName = profileName;
        this.vcard = vcard;

        systemContactPhoto = null;
        profileAvatar = null;

        // The contact takes precedence: if both a chat and a contact are passed, the address uses
        // the contact's "dcc:" form, which forAddress maps back to a contact.
        if (ccontact != null) {
            int contactId = ccontact.getId();
            address = new Address("dcc:" + contactId);
            loadContactPhoto(context, ccontact);
            if (ccontact.getId() == DcContact.DC_CONTACT_ID_SELF) {
                synchronized (this) {
                    profileAvatar = "SELF";
                }
                notifyListeners();
            }

        } else if (chat != null) {
            int chatId = chat.getId();
            address = Address.fromChatId(chatId);

            // a normal chat - load avatar of the peer
            if (!chat.isMultiUser()) {
                DcContext dcContext = AccountHolder.getAccounts(context).getAccount(chat.getAccountId());
                int[] contactIds = dcContext.getChatContacts(chatId);
                // Only the first chat contact is used. A chat with no contacts leaves contact
                // null, so no photo is looked up.
                if (contactIds.length >= 1) {
                    contact = dcContext.getContact(contactIds[0]);
                    loadContactPhoto(context, contact);
                }
            }
        } else {
            address = Address.NONE;
        }

    }

    /////////////////////////////////////////////////////////////////////////////////
    // avatar handling
    /////////////////////////////////////////////////////////////////////////////////

    public final void loadContactPhoto(Context context, DcContact contact) {
        // Name and address are concatenated without a separator and hashed with SHA-256. %064x
        // pads the result to exactly 64 hex digits, because BigInteger drops leading zero bytes. A
        // digest starting with 0x00 still gives 64 characters.
        String contactNameAndAddress = contact.getDisplayName() + contact.getAddr();
        String contactPic = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(contactNameAndAddress.getBytes(Charset.forName("UTF-8")));
            contactPic = String.format("%064x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Set<String> contactMap = new HashSet<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Without the preference, the empty set is scanned and no photo is found.
        if (sp.contains("pref_contact_photo_identifiers")) {
            contactMap = sp.getStringSet("pref_contact_photo_identifiers", Collections.EMPTY_SET);
        }

        ArrayList<String> map = new ArrayList<>(contactMap);

        Uri photo = null;
        // The first entry containing the hash wins. Its second '|'-separated field is parsed as a
        // contacts row id, so an entry whose second field is 42 gives Contacts.CONTENT_URI with
        // /42 appended.
        for (String pic : map) {
            if (pic.contains(contactPic)) {
                String[] split = pic.split("\\|");
                long id = Long.valueOf(split[1]);
                photo = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                break;
            }
        }
        if (photo != null) {
            boolean updated = false;
            synchronized (this) {
                // the main-thread handler is read here but not used
                Handler handler = ThreadUtil.handler;
                if (!photo.equals(systemContactPhoto)) {
                    systemContactPhoto = photo;
                    updated = true;
                }
            }
            // Listeners are notified only when the photo actually changed, and outside the lock so
            // their callbacks do not run while this monitor is held.
            if (updated) notifyListeners();
        }
    }

    public final void notifyListeners() {
        Set<RecipientListener> listeners;
        synchronized (this) {
            // The snapshot lets callbacks add listeners without a ConcurrentModificationException,
            // and the listeners run without the lock held.
            listeners = new HashSet<>(this.listeners);
        }
        for (RecipientListener listener : listeners) {
            listener.onModified(this);
        }
    }

    public final synchronized LetterDrawable getAvatarDrawable(Context context) {
        return buildAvatarDrawable(context, true);
    }

    public final synchronized LetterDrawable buildAvatarDrawable(Context context, boolean roundImage) {

        // Multi-user chats get a rounded-square letter tile only when roundImage is set. Every
        // other case, including multi-user chats with roundImage false, delegates to
        // FallbackAvatar.asDrawable.
        boolean multiUser = (roundImage && chat != null && chat.isMultiUser());
        if (multiUser) {
            FallbackAvatar fallbackAvatar = getFallbackAvatar();
            int color = getColor();
            int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_tile_size);
            LetterDrawableBuilder builder = LetterDrawable.builder();
            builder.width = size;
            builder.height = size;
            builder.bold = true;
            builder.upperCase = true;

            String text = FallbackAvatar.getLetters(fallbackAvatar.name);
            // The corner radius is 12% of the tile size, rounded to whole pixels. A 48 px tile
            // gives 5.76, which rounds to 6.
            float radius = Math.round((float) size * 0.12f);
            // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
            // equal values; the null inset makes the shape solid.
            float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
            builder.shape = new RoundRectShape(radii, null, null);
            builder.color = color;
            builder.text = text;
            return new LetterDrawable(builder);
        } else {
            FallbackAvatar fallbackAvatar = getFallbackAvatar();
            return fallbackAvatar.asDrawable(getColor(), context, roundImage);
        }
    }

    public final DcChat getChat() {
        // Never returns null: without a chat a new DcChat(0, 0) is built on every call.
        return chat != null? chat : new DcChat(0, 0);
    }

    public final synchronized Avatar getAvatar(Context context) {
        ProfileAvatar avatar = null;
        if (chat != null) {
            avatar = new ProfileAvatar(context, address, chat, null, 0);
        } else if (contact != null) {
            avatar = new ProfileAvatar(context, address, null, contact, 1);
        }
        // A profile avatar is used only when its key is non-empty. Otherwise the chain continues
        // to the group, vCard and system-contact sources.
        if (avatar != null && !avatar.getKey(context).isEmpty()) {
            return avatar;
        }

        // multi-user chats fall back to the group avatar
        if (chat != null && chat.isMultiUser()) {
            // Any failure while loading the group avatar is swallowed, and the lookup falls
            // through to the vCard and system-photo sources.
            try {
                GroupAvatar group = GroupAvatar.forGroup(AccountHolder.getContext(context), chat.getId());
                if (group != null) {
                    return group;
                }
            } catch (Throwable e) {
            }
        }
        if (vcard != null && vcard.profileImage != null) {
            return new VcardAvatar(vcard);
        }
        if (systemContactPhoto != null) {
            return new SystemContactAvatar(address, systemContactPhoto);
        }

        // Null means no image source exists, and callers then fall back to the letter avatar.
        return null;
    }

    public final synchronized FallbackAvatar getFallbackAvatar() {
        // The profile name wins over the display name, and "#" is used when both are empty.
        String nonEmpty = getDisplayName();
        if (!TextUtils.isEmpty(profileName)) {
            nonEmpty = profileName;
            return new FallbackAvatar(nonEmpty);
        } else if (!TextUtils.isEmpty(nonEmpty)) {
            return new FallbackAvatar(nonEmpty);
        } else {
            return new FallbackAvatar("#");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // api
    /////////////////////////////////////////////////////////////////////////////////

    public final synchronized void addListener(RecipientListener listener) {
        listeners.add(listener);
    }

    /**
     * The colour comes from the chat, then the contact, then the vCard's colour string, and
     * otherwise a fixed default.
     */
    public final int getColor() {
        int rgb;
        if (chat != null) {
            rgb = chat.getColor();
        } else if (contact != null) {
            rgb = contact.getColor();
        } else if (vcard != null) {
            rgb = Color.parseColor(vcard.color);
        } else {
            rgb = 0x808080;
        }
        // The alpha channel is always forced to 0xFF, so a source value of 0x00336699 becomes
        // 0xFF336699.
        rgb = Color.argb(
                0xFF,
                Color.red(rgb),
                Color.green(rgb),
                Color.blue(rgb)
        );
        return rgb;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Recipient)) return false;

        Recipient recipient = (Recipient) o;

        // Two recipients built from different sources are equal when their addresses match.
        // hashCode uses address.value for the same reason.
        return address.equals(recipient.address);
    }

    public final String getDisplayName() {
        if (chat != null) {
            return chat.getName();
        } else if (contact != null) {
            return contact.getDisplayName();
        } else if (vcard != null) {
            return vcard.displayName;
        } else {
            return "";
        }
    }

    @Override
    public final int hashCode() {
        return address.serialized.hashCode();
    }

    @Override
    public final String toString() {
        return "Recipient{" +
                "listeners=" + listeners +
                ", address=" + address +
                ", customLabel='null'" +
                ", systemContactPhoto=" + systemContactPhoto +
                ", contactUri=null" +
                ", profileName='" + profileName + '\'' +
                ", profileAvatar='" + profileAvatar + '\'' +
                '}';
    }

    public static Recipient forMessage(Context context, int id) {
        DcContext dcContext = AccountHolder.getContext(context);
        DcMsg msg = dcContext.getMsg(id);
        // The recipient is built from the message's chat, not from its sender.
        return new Recipient(context, dcContext.getChat(msg.getChatId()));
    }

    public static Recipient forAddress(Context context, Address address) {
        String raw = address.serialized;
        DcContext dcContext = AccountHolder.getContext(context);
        // Routing follows the prefix: "dcc:" goes to a contact, "dc:" goes to a chat, and a
        // plausible mail address is looked up as a contact.
        if (raw.startsWith("dcc:")) {
            return new Recipient(context, dcContext.getContact(address.getContactId()));
        } else if (raw.startsWith("dc:")) {
            return new Recipient(context, dcContext.getChat(address.getChatId()));
        } else if (AccountHolder.getContext(context).mayBeValidAddr(raw)) {
            int contactId = dcContext.lookupContactIdByAddr(raw);
            if (contactId != 0) {
                return new Recipient(context, dcContext.getContact(contactId));
            }
        }

        // Both an unknown prefix and a failed lookup, where a lookup result of 0 means no match,
        // end here with the contact for id 0.
        return new Recipient(context, dcContext.getContact(0));
    }

}
