// SKELETON
package app.audio;

public class AudioCapabilities {
}
