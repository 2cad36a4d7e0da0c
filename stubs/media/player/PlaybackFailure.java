// Stand-in for the bundled media library: a playback failure with its type and error code.
package media.player;

public class PlaybackFailure extends Exception {
    public final int type;
    public final int errorCode;

    public PlaybackFailure(int type, Exception cause, int errorCode) {
        super("Playback failure type " + type + ", code " + errorCode, cause);
        this.type = type;
        this.errorCode = errorCode;
    }
}
