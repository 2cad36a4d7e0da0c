// SKELETON
package mediasession;

public class PlayerState {
}
