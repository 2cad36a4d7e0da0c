// SKELETON
package media.player;

public class PlaybackFailure {
}
