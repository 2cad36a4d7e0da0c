// SKELETON
package app.playback;

public class HandlerTask {
}
