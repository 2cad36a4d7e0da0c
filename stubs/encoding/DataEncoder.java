// Stand-in for Glide's Encoder (Glide is not on the build's class path).
package encoding;

import java.io.File;

/** Writes data to a cache file; false when it could not. */
public interface DataEncoder {
    boolean encode(Object data, File file, EncodeSink encodeSink);
}
