// SKELETON
package track;

public class TrackInfo {
}
