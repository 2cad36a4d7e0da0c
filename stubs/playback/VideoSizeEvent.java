// SKELETON
package playback;

public class VideoSizeEvent {
}
