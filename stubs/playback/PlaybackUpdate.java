// SKELETON
package playback;

public class PlaybackUpdate {
}
