// Stand-in for the bundled media library: a chain of audio processors applied before output.
package audio;

public interface AudioProcessorChain {
    app.effects.AudioEffect[] getAudioProcessors();
}
