// SKELETON
package analytics;

public class MediaSourceListener {
}
