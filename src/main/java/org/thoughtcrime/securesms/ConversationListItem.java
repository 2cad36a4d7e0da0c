package org.thoughtcrime.securesms;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

/** One row of the chat list: letter avatar, name, pinned and muted marks, unread count. */
public class ConversationListItem extends LinearLayout {
    public int chatId;
    private TextView avatarView;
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

    public void bind(DcChat chat, int freshCount, boolean selected) {
        chatId = chat.getId();
        boolean archiveLink = chatId == DcContext.DC_CHAT_ID_ARCHIVED_LINK;
        String name = archiveLink ? getContext().getString(R.string.archived_chats) : chat.getName();
        nameView.setText(name);
        avatarView.setText(name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase());
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(archiveLink ? 0xFF9E9E9E : chat.getColor() | 0xFF000000);
        avatarView.setBackground(circle);
        StringBuilder status = new StringBuilder();
        if (chat.getVisibility() == DcChat.DC_CHAT_VISIBILITY_PINNED) status.append(getContext().getString(R.string.pinned));
        if (chat.isMuted()) status.append(status.length() > 0 ? " · " : "").append(getContext().getString(R.string.muted));
        statusView.setText(status);
        statusView.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(String.valueOf(freshCount));
        unreadView.setVisibility(freshCount > 0 ? View.VISIBLE : View.GONE);
        setSelected(selected);
        setActivated(selected);
    }
}
