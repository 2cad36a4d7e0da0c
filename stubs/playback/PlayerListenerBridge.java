// SKELETON
package playback;

public class PlayerListenerBridge {
}
