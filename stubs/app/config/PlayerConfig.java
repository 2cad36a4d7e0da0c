// Stand-in for the bundled media library: told when audio is about to come out of the speaker.
package app.config;

public interface PlayerConfig {
    /** Headphones were unplugged (or a Bluetooth sink went away). */
    void onAudioBecomingNoisy();
}
