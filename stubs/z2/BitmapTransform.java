// Stand-in for the image loader's bitmap transformation type: turns a bitmap into one of the
// requested size.
package z2;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap transform(Bitmap source, int width, int height);
}
