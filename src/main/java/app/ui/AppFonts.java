// Kept out of a top-level "fonts" package: Robolectric looks up its system fonts under that resource path.
package app.ui;

import android.graphics.Typeface;

/** The app's typefaces. */
public final class AppFonts {
    private AppFonts() {
    }

    /** Titles and prominent buttons: the bold system sans-serif. */
    public static Typeface titleTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.BOLD);
    }
}
