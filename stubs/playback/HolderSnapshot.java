// SKELETON
package playback;

public class HolderSnapshot {
}
