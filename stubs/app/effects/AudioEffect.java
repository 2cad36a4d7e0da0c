// Stand-in for the bundled media library: one audio processor (changes PCM before output).
package app.effects;

public interface AudioEffect {
    /** Returns the processed PCM (may be the input itself). */
    byte[] process(byte[] pcm);
}
