// SKELETON
package app.playback;

public class SinkEvent {
}
