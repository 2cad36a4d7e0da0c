// Stand-in for the bundled media library: playback speed and pitch.
package app.model;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1.0f, 1.0f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        if (speed <= 0 || pitch <= 0) {
            throw new IllegalArgumentException("speed and pitch must be positive");
        }
        this.speed = speed;
        this.pitch = pitch;
    }

    /** Media time (us) covered in the given wall-clock time (ms) at this speed. */
    public long getMediaTimeUsForPlayoutTimeMs(long timeMs) {
        return (long) (timeMs * 1000L * speed);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlaybackParameters && ((PlaybackParameters) obj).speed == speed
                && ((PlaybackParameters) obj).pitch == pitch;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(speed) * 31 + Float.floatToIntBits(pitch);
    }
}
