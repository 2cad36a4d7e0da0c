// Stand-in for the bundled media library: receives a pair of ints (the new surface size).
package app.media;

public interface PlayerCallback {
    void update(int width, int height);
}
