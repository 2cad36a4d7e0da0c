// SKELETON
package lifecycle;

public class PendingAction {
}
