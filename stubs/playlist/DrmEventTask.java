// SKELETON
package playlist;

public class DrmEventTask {
}
