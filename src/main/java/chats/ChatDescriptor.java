/*
 * Chat as an avatar source: the chat's profile image path, with a plain oval in the chat's colour
 * as fallback.
 */
package chats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.b44t.messenger.DcChat;

import app.recipients.AvatarSource;

/** A chat as an avatar source: its profile image, else a circle in the chat's colour. */
public final class ChatDescriptor implements AvatarSource {
    public final Context context;
    public final DcChat chat;

    public ChatDescriptor(Context context, DcChat chat) {
        this.context = context;
        this.chat = chat;
    }

    @Override
    public String getAvatarPath() {
        return chat.getProfileImage();
    }

    @Override
    public Drawable getFallbackAvatar(Context context, boolean large) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // OR-ing in full alpha makes the oval opaque even when the colour lacks alpha bits.
        circle.setColor(chat.getColor() | 0xFF000000);
        return circle;
    }
}
