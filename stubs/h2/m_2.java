// Stand-in for the bundled media library: a chain of audio processors applied before output.
package h2;

public interface m_2 {
    app.effects.AudioEffect[] getAudioProcessors();
}
