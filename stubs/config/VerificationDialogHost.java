// Stand-in for the bundled media library: what a codec is configured with.
package config;

public final class VerificationDialogHost {
    /** The codec to create (a mediacodec.CodecInfo). */
    public final Object codecInfo;
    /** The android.media.MediaFormat. */
    public final Object mediaFormat;
    /** The output android.view.Surface, or null. */
    public final Object surface;
    /** The android.media.MediaCrypto, or null. */
    public final Object crypto;
    /** The app.processing.LoudnessController, or null. */
    public final Object loudnessController;

    public VerificationDialogHost(Object codecInfo, Object mediaFormat, Object surface, Object crypto,
            Object loudnessController) {
        this.codecInfo = codecInfo;
        this.mediaFormat = mediaFormat;
        this.surface = surface;
        this.crypto = crypto;
        this.loudnessController = loudnessController;
    }
}
