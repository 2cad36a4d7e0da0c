// SKELETON
package app.session;

public class PlaybackPosition {
}
