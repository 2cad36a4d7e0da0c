// SKELETON
package media.player;

public class CallbackWrapper {
}
