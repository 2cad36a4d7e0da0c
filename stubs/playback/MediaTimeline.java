// SKELETON
package playback;

public class MediaTimeline {
}
