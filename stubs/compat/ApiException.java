// Stand-in for the emoji picker's API 23 helper: lays out spanned emoji text centred in the width.
package compat;

import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class ApiException {
    private ApiException() {
    }

    public static StaticLayout a(Spanned text, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1f).setIncludePad(false).build();
    }
}
