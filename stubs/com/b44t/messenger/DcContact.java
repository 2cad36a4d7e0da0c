// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// one contact of an account in the in-memory core.
package com.b44t.messenger;

/**
 * A contact as the account stores it. The object stays the account's record, so a contact read
 * again after a change shows the change. Ids up to DC_CONTACT_ID_LAST_SPECIAL are reserved; an id
 * the account does not know gives a blank contact with id 0.
 */
public class DcContact {
    public static final int DC_CONTACT_ID_SELF = 1;
    public static final int DC_CONTACT_ID_DEVICE = 5;
    public static final int DC_CONTACT_ID_LAST_SPECIAL = 9;

    final DcContext context;
    final int id;
    String addr = "";
    /** The name the user gave the contact. */
    String name = "";
    /** The name the contact gave itself. */
    String authName = "";
    boolean blocked;
    /** Deleted by the user while still a member of a chat: kept for the chat, left out of lists. */
    boolean hidden;
    /** Fingerprint of the contact's key; empty for an address-only contact. */
    String fingerprint = "";
    int verifierId;
    String profileImage = "";
    /** The avatar version the contact announced, and the one applied here. */
    String avatarEtag = "";
    String appliedAvatarEtag = "";
    /** When a message from the contact arrived last, in ms; 0 for never. */
    long lastSeen;

    DcContact(DcContext context, int id) {
        this.context = context;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getAddr() {
        if (id == DC_CONTACT_ID_SELF && context != null) {
            return context.getSelfAddr();
        }
        return addr;
    }

    public String getName() {
        if (id == DC_CONTACT_ID_SELF && context != null) {
            return context.getConfig("displayname");
        }
        return name;
    }

    public String getAuthName() {
        return authName;
    }

    /** The given name, else the contact's own name, else the address. */
    public String getDisplayName() {
        if (!getName().isEmpty()) {
            return getName();
        }
        if (!authName.isEmpty()) {
            return authName;
        }
        return getAddr();
    }

    public String getProfileImage() {
        if (id == DC_CONTACT_ID_SELF && context != null) {
            return context.getConfig("selfavatar");
        }
        return profileImage;
    }

    /** An RGB colour derived from the address, so one address always gets the same colour. */
    public int getColor() {
        return colorFor(getAddr());
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** Whether the contact has a key, so chats with it are encrypted. */
    public boolean isKeyContact() {
        return !fingerprint.isEmpty();
    }

    /** Whether the key was verified, by the contact having shown it to us (verifierId set). */
    public boolean isVerified() {
        return id == DC_CONTACT_ID_SELF || (isKeyContact() && verifierId != 0);
    }

    /** The contact who verified this one's key, or 0. */
    public int getVerifierId() {
        return verifierId;
    }

    /** True when a message from the contact arrived within the last ten minutes. */
    public boolean wasSeenRecently() {
        return lastSeen > 0 && System.currentTimeMillis() - lastSeen < 10 * 60 * 1000L;
    }

    private static final int[] PALETTE = {
        0xe56555, 0xf28c48, 0x8e85ee, 0x76c84d, 0x5bb6cc, 0x549cdd, 0xd25c99, 0xb37800,
        0xf23030, 0x39b249, 0xbb243b, 0x964078, 0x66874f, 0x308ab9, 0x127ed0, 0xbe450c,
    };

    /** The RGB colour of a contact with this address: a palette colour picked by a hash of the lower-cased text. */
    public static int colorFor(String text) {
        int hash = 0;
        for (char c : text.toLowerCase(java.util.Locale.ROOT).toCharArray()) {
            hash = hash * 31 + c;
        }
        return PALETTE[(hash & 0x7fffffff) % PALETTE.length];
    }
}
