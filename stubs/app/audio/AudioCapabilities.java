// Stand-in for the bundled media library: what audio output the device offers.
package app.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioCapabilities {
    public final Context context;
    /** The output sample rate the device prefers, or 44100 when it does not say. */
    public final int outputSampleRate;

    public AudioCapabilities(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AudioManager manager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        String rate = manager == null ? null : manager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        int parsed = 44100;
        try {
            if (rate != null) {
                parsed = Integer.parseInt(rate);
            }
        } catch (NumberFormatException ignored) {
        }
        this.outputSampleRate = parsed;
    }

    /** The PCM encodings and channel counts the output takes. */
    public audio.OutputCapabilities getPcmCapabilities() {
        return audio.OutputCapabilities.PCM;
    }
}
