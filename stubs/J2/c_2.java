// Stand-in for the image loader's custom target (obfuscated CustomTarget): receives the loaded
// resource (g) and the clear call (j).
package J2;

import android.graphics.drawable.Drawable;

public abstract class c_2 {
    public abstract void g(Object resource, K2.c_2 transition);

    public abstract void j(Drawable placeholder);
}
