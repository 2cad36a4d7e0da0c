// SKELETON
package mediasession;

public class ControllerInfo {
}
