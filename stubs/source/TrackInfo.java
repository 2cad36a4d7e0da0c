// SKELETON
package source;

public class TrackInfo {
}
