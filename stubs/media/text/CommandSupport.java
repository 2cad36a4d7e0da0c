// Stand-in for the bundled media library: decides whether a format combination is supported.
package media.text;

public interface CommandSupport {
    boolean isSupported(int a, int b, int c, int d, int e);
}
