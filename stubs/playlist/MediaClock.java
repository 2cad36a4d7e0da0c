// SKELETON
package playlist;

public class MediaClock {
}
