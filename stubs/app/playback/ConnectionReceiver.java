// SKELETON
package app.playback;

public class ConnectionReceiver {
}
