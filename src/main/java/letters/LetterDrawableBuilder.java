package letters;

import android.graphics.Color;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/** Settings of a letter tile; -1 sizes follow the bounds. */
public final class LetterDrawableBuilder {
    public int width = -1;
    public int height = -1;
    public boolean bold;
    public boolean upperCase;
    public Shape shape = new RectShape();
    public int color = Color.GRAY;
    public String text = "";
}
