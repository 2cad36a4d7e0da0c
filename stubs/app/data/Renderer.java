// Stand-in for the bundled media library: one renderer of a player (audio, text, metadata, ...).
package app.data;

public interface Renderer {
    /** The renderer's own clock, or null when it has none. */
    MediaClock getMediaClock();

    /** Starts rendering. */
    void start();

    /** Pauses rendering. */
    void stop();

    /** Drops everything queued and frees what the renderer holds. */
    void release();
}
