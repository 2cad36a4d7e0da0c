// SKELETON
package media.player;

public class PlaybackEventListener {
}
