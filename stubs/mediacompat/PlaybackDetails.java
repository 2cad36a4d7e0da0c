// SKELETON
package mediacompat;

public class PlaybackDetails {
}
