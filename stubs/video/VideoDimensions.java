// SKELETON
package video;

public class VideoDimensions {
}
