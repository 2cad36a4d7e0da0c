// Stand-in for the bundled media library: which PCM encodings and channel counts the output takes.
package audio;

import android.media.AudioFormat;

public final class OutputCapabilities {
    /** Plain PCM output: 8/16-bit and float, up to 8 channels. */
    public static final OutputCapabilities PCM = new OutputCapabilities(new int[] {AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_24BIT_PACKED, AudioFormat.ENCODING_PCM_32BIT}, 8);

    public final int[] encodings;
    public final int maxChannelCount;

    public OutputCapabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings;
        this.maxChannelCount = maxChannelCount;
    }

    public boolean supports(int encoding, int channelCount) {
        if (channelCount > maxChannelCount) {
            return false;
        }
        for (int e : encodings) {
            if (e == encoding) {
                return true;
            }
        }
        return false;
    }
}
