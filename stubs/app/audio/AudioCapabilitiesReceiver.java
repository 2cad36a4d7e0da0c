// Stand-in for the bundled media library: keeps the audio capabilities current while the player runs.
package app.audio;

import app.data.MediaClock;
import app.data.Renderer;

public final class AudioCapabilitiesReceiver implements Renderer {
    public AudioCapabilities capabilities;
    public boolean started;

    public AudioCapabilitiesReceiver(AudioCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public MediaClock getMediaClock() {
        return null;
    }

    /** Reads the capabilities again when playback starts. */
    @Override
    public void start() {
        started = true;
        capabilities = new AudioCapabilities(capabilities.context);
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void release() {
        started = false;
    }
}
