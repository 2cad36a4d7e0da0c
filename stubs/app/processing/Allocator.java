// Stand-in for the bundled media library: a chain of audio processors; the same class also serves as a builder
// of transport settings (backend name, priority, extras).
package app.processing;

import app.effects.AudioEffect;
import java.util.Arrays;

public final class Allocator implements audio.AudioProcessorChain {
    public final AudioEffect[] audioProcessors;
    public String backendName;
    /** The transport priority (set by the caller). */
    public Object priority;
    public byte[] extras;

    public Allocator(AudioEffect[] audioProcessors) {
        this.audioProcessors = audioProcessors;
    }

    /** A builder of transport settings. */
    public Allocator() {
        this(new AudioEffect[0]);
    }

    @Override
    public AudioEffect[] getAudioProcessors() {
        return audioProcessors;
    }

    /** Runs pcm through every processor in order. */
    public byte[] process(byte[] pcm) {
        byte[] result = pcm;
        for (AudioEffect processor : audioProcessors) {
            result = processor.process(result);
        }
        return result;
    }

    public Allocator setBackendName(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.backendName = backendName;
        return this;
    }

    /** Returns an independent copy of the transport settings; the backend name must be set. */
    public Allocator build() {
        if (backendName == null) {
            throw new IllegalStateException("Missing required properties: backendName");
        }
        Allocator built = new Allocator(audioProcessors);
        built.backendName = backendName;
        built.priority = priority;
        built.extras = extras == null ? null : Arrays.copyOf(extras, extras.length);
        return built;
    }

    @Override
    public String toString() {
        return "TransportContext(" + backendName + ", " + priority + ", " + (extras == null ? "" : extras.length + " bytes") + ")";
    }
}
