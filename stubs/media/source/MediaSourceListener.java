// SKELETON
package media.source;

public class MediaSourceListener {
}
