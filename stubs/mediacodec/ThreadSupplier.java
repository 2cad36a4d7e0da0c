// Stand-in for the bundled media library: supplies a new (not yet started) thread for a codec.
package mediacodec;

public interface ThreadSupplier {
    /** A new android.os.HandlerThread. */
    Object get();
}
