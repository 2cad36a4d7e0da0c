package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.chat.recipient.Recipient;
import avatar.Avatar;
import avatars.AvatarInfo;

/** Round avatar; once given a contact's avatar, a tap opens that contact's profile (ClickDispatcher kind 14). */
public class AvatarImageView extends AppCompatImageView {
    public AvatarInfo avatarInfo;
    public boolean seenRecently;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(AvatarInfo info) {
        avatarInfo = info;
        setOnClickListener(info == null ? null : new ui.click.ClickDispatcher(14, this, info));
    }

    /** Shows the recipient's image, else its letter tile; without quick contact a tap does nothing. */
    public void setAvatar(Object requestManager, Recipient recipient, boolean quickContactEnabled) {
        Avatar avatar = recipient.getAvatar(getContext());
        Bitmap bitmap = avatar == null ? null : avatar.loadBitmap(getContext());
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(recipient.getAvatarDrawable(getContext()));
        }
        if (!quickContactEnabled) setOnClickListener(null);
    }

    /** A green dot at the bottom end marks a contact seen recently. */
    public void setSeenRecently(boolean seen) {
        seenRecently = seen;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seenRecently) {
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            dotPaint.setColor(Color.rgb(0x34, 0xc7, 0x59));
            canvas.drawCircle(getWidth() - radius, getHeight() - radius, radius, dotPaint);
        }
    }
}
