// SKELETON
package mediasession;

public class CommandButton {
}
