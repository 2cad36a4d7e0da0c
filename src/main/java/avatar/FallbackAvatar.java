package avatar;

import android.content.Context;
import android.graphics.drawable.shapes.OvalShape;

import letters.LetterDrawable;
import letters.LetterDrawableBuilder;

/** The letter tile shown when a recipient has no image: the name's first letter on its colour. */
public final class FallbackAvatar {
    public final String name;

    public FallbackAvatar(String name) {
        this.name = name;
    }

    /** The first character of the trimmed name (a whole code point, so emoji stay intact); "#" for none. */
    public static String getLetters(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) return "#";
        return trimmed.substring(0, trimmed.offsetByCodePoints(0, 1));
    }

    /** A round (or square) tile of the avatar tile size. */
    public LetterDrawable asDrawable(int color, Context context, boolean round) {
        int size = context.getResources().getDimensionPixelSize(org.thoughtcrime.securesms.R.dimen.avatar_tile_size);
        LetterDrawableBuilder builder = LetterDrawable.builder();
        builder.width = size;
        builder.height = size;
        builder.upperCase = true;
        if (round) builder.shape = new OvalShape();
        builder.color = color;
        builder.text = getLetters(name);
        return new LetterDrawable(builder);
    }
}
