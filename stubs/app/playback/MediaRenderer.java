// SKELETON
package app.playback;

public class MediaRenderer {
}
