// SKELETON
package bitmaps;

public class BitmapHolder {
}
