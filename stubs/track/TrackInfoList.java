// SKELETON
package track;

public class TrackInfoList {
}
