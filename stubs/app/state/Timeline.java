// Stand-in for the bundled media library: playback speed and pitch (second copy, kept by the clock provider).
package app.state;

public final class Timeline {
    public static final Timeline DEFAULT = new Timeline(1.0f, 1.0f);

    public final float speed;
    public final float pitch;

    public Timeline(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
