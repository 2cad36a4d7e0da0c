// SKELETON
package media.player;

public class MediaSourceInfo {
}
