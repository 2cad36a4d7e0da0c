// SKELETON
package app.playback;

public class DispatchTask {
}
