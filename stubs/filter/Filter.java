// Stand-in for the bundled media library: decides whether a format combination is supported.
package filter;

public interface Filter {
    boolean isSupported(int a, int b, int c, int d, int e);
}
