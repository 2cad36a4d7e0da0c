// SKELETON
package audio;

public class AudioEventDispatcher {
}
