// Stand-in for the bundled media library: a failure while opening or reading a media data source.
package z0;

/** Unchecked, so extractor inputs can report it without declaring it. */
public class q_2 extends RuntimeException {
    public q_2(String message, Throwable cause) {
        super(message, cause);
    }
}
