// Stand-in for Glide's Options, handed to encoders.
package encoding;

/** Options of one encode. */
public final class EncodeSink {
}
