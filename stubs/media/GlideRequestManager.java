// Stand-in for the image loader's RequestManager: starts requests for one resource type.
package media;

import com.bumptech.glide.Glide;

public final class GlideRequestManager {
    public final Glide glide;

    public GlideRequestManager(Glide glide) {
        this.glide = glide;
    }

    public GlideRequestBuilder asType(Class<?> type) {
        return new GlideRequestBuilder(glide, type);
    }

    /** Drops what the view shows, as a cancelled load leaves it. */
    public void clear(android.widget.ImageView view) {
        view.setImageDrawable(null);
    }
}
