// SKELETON
package app.playback;

public class MediaSourceSettings {
}
