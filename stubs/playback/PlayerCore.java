// SKELETON
package playback;

public class PlayerCore {
}
