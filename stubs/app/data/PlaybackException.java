// Stand-in for the bundled media library: a failure during playback.
package app.data;

public class PlaybackException extends Exception {
    /** 0 source, 1 renderer, 2 unexpected, 3 remote. */
    public final int type;
    public final int errorCode;

    public PlaybackException(int type, Throwable cause, int errorCode) {
        super("Playback error type " + type + ", code " + errorCode, cause);
        this.type = type;
        this.errorCode = errorCode;
    }
}
