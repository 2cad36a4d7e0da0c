/*
 * Builds the notification icon for a call: a circle in the chat's colour, sized 48 dp, with the
 * first letter of the chat name in white at its centre.
 */
package calls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Icon;

import com.b44t.messenger.DcChat;

/**
 * Icons of the other side of a call, for the call notification.
 */
public final class CallIcons {
    /**
     * Static helpers only.
     */
    private CallIcons() {
    }

    /**
     * A round tile in the chat's color with the first letter of its name.
     */
    public static Icon createIcon(Context context, DcChat chat) {
        // 48 dp converted to pixels, e.g. density 2.0 gives a 96-pixel square.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Forces full alpha so the circle is opaque whatever alpha bits the colour has.
        circle.setColor(0xff000000 | chat.getColor());
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);
        String name = chat.getName();
        if (name != null && !name.trim().isEmpty()) {
            // Takes a whole code point so a leading emoji or surrogate pair is not split.
            String letter = new String(Character.toChars(name.trim().codePointAt(0))).toUpperCase();
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(0xffffffff);
            text.setTextSize(size * 0.5f);
            text.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = text.getFontMetrics();
            // Centres the glyph vertically: ascent is negative, e.g. ascent -40 and descent 10
            // move the baseline 15 px below centre.
            canvas.drawText(letter, size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2f, text);
        }
        return Icon.createWithBitmap(bitmap);
    }
}
