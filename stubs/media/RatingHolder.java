// Stand-in for the bundled media library: a rating (heart, thumb, stars or percentage) with its platform form.
package media;

public final class RatingHolder {
    /** 1 heart, 2 thumb, 3-5 three to five stars, 6 percentage. */
    public final int style;
    /** The value; negative when unrated. */
    public final float value;
    /** The android.media.Rating made from this holder, once made. */
    public Object rating;

    public RatingHolder(int style, float value) {
        this.style = style;
        this.value = value;
    }

    public boolean isRated() {
        return value >= 0.0f;
    }

    /** The star count for star styles, or -1 when unrated or not a star style. */
    public float getStarRating() {
        return (style >= 3 && style <= 5 && isRated()) ? value : -1.0f;
    }
}
