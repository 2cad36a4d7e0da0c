// SKELETON
package playlist;

public class LoadEventTask {
}
