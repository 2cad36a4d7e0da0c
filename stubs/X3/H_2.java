// Stand-in for the bundled media library: a failure while reading media data from a data source.
package X3;

/** Unchecked, so extractor inputs can report it without declaring it. */
public class H_2 extends RuntimeException {
    public H_2(String message, Throwable cause) {
        super(message, cause);
    }
}
