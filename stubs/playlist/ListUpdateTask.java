// SKELETON
package playlist;

public class ListUpdateTask {
}
