package editing;

import android.os.Parcelable;

/**
 * What an element of the editor tree shows: an image, a stroke, text, the crop frame. Contents
 * draw in the element's own space, where {@link BoundsUtil#bounds} is the unit area.
 */
public interface ItemContent extends Parcelable {
    void draw(RenderRequest request);

    /** True when the point, in the element's own space, lies on this content. */
    boolean isHit(float x, float y);
}
