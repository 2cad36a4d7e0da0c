// SKELETON
package mediasession;

public class ControllerKey {
}
