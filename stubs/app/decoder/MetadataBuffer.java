// Stand-in for the bundled media library: an input buffer of encoded stream metadata.
package app.decoder;

import java.nio.ByteBuffer;

public class MetadataBuffer {
    /** The encoded metadata. */
    public ByteBuffer data;
}
