// SKELETON
package media.info;

public class TrackInfo {
}
