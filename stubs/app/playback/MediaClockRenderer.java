// SKELETON
package app.playback;

public class MediaClockRenderer {
}
