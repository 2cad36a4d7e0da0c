// SKELETON
package app.audio;

public class AudioCapabilitiesReceiver {
}
