// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// one chat of an account in the in-memory core.
package com.b44t.messenger;

import java.util.ArrayList;

/**
 * A chat as the account stores it; reading it again after a change shows the change. A chat the
 * account does not know, and one built with the public constructor, is blank: id 0, no name, no
 * members.
 */
public class DcChat {
    /** Visibility values: the callers set 0 to archive a chat and 1 to bring it back. */
    public static final int DC_CHAT_VISIBILITY_ARCHIVED = 0;
    public static final int DC_CHAT_VISIBILITY_NORMAL = 1;
    public static final int DC_CHAT_VISIBILITY_PINNED = 2;

    static final int DC_CHAT_TYPE_SINGLE = 100;
    static final int DC_CHAT_TYPE_GROUP = 120;
    static final int DC_CHAT_TYPE_OUT_BROADCAST = 160;

    final DcContext context;
    final int accountId;
    final int id;
    int type;
    /** The group name; single chats take the name of their contact. */
    String name = "";
    final ArrayList<Integer> contactIds = new ArrayList<>();
    int visibility = DC_CHAT_VISIBILITY_NORMAL;
    /** 0 for not muted, -1 for muted forever, else the end of the mute in ms. */
    long muteUntil;
    boolean contactRequest;
    /** The group image as a blob path; "" for none. */
    String profileImage = "";

    /** A blank chat of no account's store. */
    public DcChat(int accountId, long id) {
        this(null, accountId, (int) id, 0);
    }

    DcChat(DcContext context, int accountId, int id, int type) {
        this.context = context;
        this.accountId = accountId;
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        if (type == DC_CHAT_TYPE_SINGLE && contactIds.size() == 1 && context != null) {
            return context.getContact(contactIds.get(0)).getDisplayName();
        }
        return name;
    }

    /** Single chats share their contact's colour; other chats get one from their name. */
    public int getColor() {
        if (type == DC_CHAT_TYPE_SINGLE && contactIds.size() == 1 && context != null) {
            return context.getContact(contactIds.get(0)).getColor();
        }
        return DcContact.colorFor(name);
    }

    /** Single chats show their contact's image, other chats their own; "" for none. */
    public String getProfileImage() {
        if (type == DC_CHAT_TYPE_SINGLE && contactIds.size() == 1 && context != null) {
            return context.getContact(contactIds.get(0)).getProfileImage();
        }
        return profileImage;
    }

    public int getVisibility() {
        return visibility;
    }

    public boolean isMultiUser() {
        return type == DC_CHAT_TYPE_GROUP || type == DC_CHAT_TYPE_OUT_BROADCAST;
    }

    public boolean isOutBroadcast() {
        return type == DC_CHAT_TYPE_OUT_BROADCAST;
    }

    public boolean isSelfTalk() {
        return type == DC_CHAT_TYPE_SINGLE && contactIds.size() == 1
                && contactIds.get(0) == DcContact.DC_CONTACT_ID_SELF;
    }

    public boolean isDeviceTalk() {
        return type == DC_CHAT_TYPE_SINGLE && contactIds.size() == 1
                && contactIds.get(0) == DcContact.DC_CONTACT_ID_DEVICE;
    }

    public boolean isContactRequest() {
        return contactRequest;
    }

    public boolean isMuted() {
        return muteUntil == -1 || muteUntil > System.currentTimeMillis();
    }

    /** Encrypted when every member other than self has a key; the self-chat always is. */
    public boolean isEncrypted() {
        if (context == null || id == 0 || isDeviceTalk()) {
            return false;
        }
        for (int contactId : contactIds) {
            if (contactId != DcContact.DC_CONTACT_ID_SELF && !context.getContact(contactId).isKeyContact()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether messages can be sent: not the device chat, not an unanswered contact request, no
     * blocked peer, and self still a member of a group.
     */
    public boolean canSend() {
        if (context == null || id == 0 || isDeviceTalk() || contactRequest) {
            return false;
        }
        if (isMultiUser()) {
            return contactIds.contains(DcContact.DC_CONTACT_ID_SELF);
        }
        for (int contactId : contactIds) {
            if (context.getContact(contactId).isBlocked()) {
                return false;
            }
        }
        return true;
    }

    /** Groups that self is still a member of are left before they are deleted. */
    public boolean shallLeaveBeforeDelete(DcContext dcContext) {
        return type == DC_CHAT_TYPE_GROUP && contactIds.contains(DcContact.DC_CONTACT_ID_SELF)
                && dcContext.isOk() && dcContext.getAccountId() == accountId;
    }
}
