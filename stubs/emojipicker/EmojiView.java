// Stand-in for the emoji picker's emoji cell (its drawing state is private in the served picker):
// a0 is the class init flag, c the off-screen bitmap, s the emoji shown, a whether a variant
// indicator may be drawn, b the text paint.
package emojipicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.View;

public class EmojiView extends View {
    public static int a0;
    public Bitmap c;
    public CharSequence s;
    public boolean a;
    public final TextPaint b = new TextPaint();

    public EmojiView(Context context) {
        super(context);
    }

    /** The emoji shown. */
    public CharSequence getEmoji() {
        return s;
    }
}
