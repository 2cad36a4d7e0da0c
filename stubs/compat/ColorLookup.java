// Stands in for the color lookup of AndroidX core's ResourcesCompat (API 23+ branch), as the
// app's obfuscated code names it.
package compat;

import android.content.res.Resources;

/**
 * Color lookup for API 23 and up, where a color resource takes the theme argument.
 */
public final class ColorLookup {
    private ColorLookup() {
    }

    public static int getColor(Resources resources, int id) {
        return resources.getColor(id, null);
    }
}
