// SKELETON
package callbacks;

public class ControllerCallback {
}
