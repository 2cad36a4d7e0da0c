// SKELETON
package playback;

public class ListUpdateTask {
}
