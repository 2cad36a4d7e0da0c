// Stand-in for the bundled media library: width and height of the video.
package app.media;

public final class VideoSize {
    public static final VideoSize UNKNOWN = new VideoSize(0, 0);

    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VideoSize && ((VideoSize) obj).width == width && ((VideoSize) obj).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
