// Stand-in for the bundled media library: creates configured codecs.
package mediacodec;

import java.io.IOException;

public interface CodecAdapterFactory {
    CodecAdapter createAdapter(config.VerificationDialogHost configuration) throws IOException;
}
