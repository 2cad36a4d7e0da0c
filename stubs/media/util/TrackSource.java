// SKELETON
package media.util;

public class TrackSource {
}
