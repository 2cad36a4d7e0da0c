// SKELETON
package media.track;

public class TrackBundle {
}
