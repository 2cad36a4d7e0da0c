// Stand-in for the bundled media library: a failure while reading media data from a data source.
package X3;

/** Unchecked, so extractor inputs can report it without declaring it. */
public class O extends RuntimeException {
    public O(String message, Throwable cause) {
        super(message, cause);
    }
}
