/*
 * Fills one chat-list row from a core chat: the child views are looked up once after inflation,
 * and bind fills them for each chat. The archive link row gets a grey circle and a fixed label
 * instead of the chat's own data. chatId records which chat the row currently shows.
 */
package org.thoughtcrime.securesms;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

import accounts.AccountHolder;

/** One row of the chat list: avatar, name, pinned and muted marks, unread count. */
public class ConversationListItem extends LinearLayout {
    public int chatId;
    private org.thoughtcrime.securesms.components.AvatarImageView avatarView;
    private TextView nameView;
    private TextView statusView;
    private TextView unreadView;

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.chat_item_avatar);
        nameView = findViewById(R.id.chat_item_name);
        statusView = findViewById(R.id.chat_item_status);
        unreadView = findViewById(R.id.chat_item_unread);
    }

    /**
     * A freshCount of 0 hides the badge; selected sets both the selected and the activated state,
     * so backgrounds keyed to either respond.
     */
    public void bind(DcChat chat, int freshCount, boolean selected) {
        chatId = chat.getId();
        boolean archiveLink = chatId == DcContext.DC_CHAT_ID_ARCHIVED_LINK;
        String name = archiveLink ? getContext().getString(R.string.archived_chats) : chat.getName();
        nameView.setText(name);
        // The chat's image or letter tile; a one-to-one chat's avatar opens the contact's profile
        // (ClickDispatcher kind 14).
        if (archiveLink) {
            // The archive link has no contact or image, so a plain grey oval stands in and any
            // avatar is cleared.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFF9E9E9E);
            avatarView.setImageDrawable(circle);
            avatarView.setAvatar(null);
        } else {
            avatarView.setAvatar(null, new app.chat.recipient.Recipient(getContext(), chat), false);
            // Multi-user chats get no contact avatar; for others the members are fetched, and only
            // exactly one member yields an avatar keyed by a dcc: address with that contact's id.
            int[] members = chat.isMultiUser() ? new int[0] : AccountHolder.getContext(getContext()).getChatContacts(chatId);
            avatarView.setAvatar(members.length == 1 ? new avatars.AvatarInfo(new address.Address("dcc:" + members[0])) : null);
        }
        StringBuilder status = new StringBuilder();
        if (chat.getVisibility() == DcChat.DC_CHAT_VISIBILITY_PINNED) status.append(getContext().getString(R.string.pinned));
        // The pinned and muted labels are joined by " · " when both apply; with neither, the
        // status line is hidden.
        if (chat.isMuted()) status.append(status.length() > 0 ? " · " : "").append(getContext().getString(R.string.muted));
        statusView.setText(status);
        statusView.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(String.valueOf(freshCount));
        unreadView.setVisibility(freshCount > 0 ? View.VISIBLE : View.GONE);
        setSelected(selected);
        setActivated(selected);
    }
}
