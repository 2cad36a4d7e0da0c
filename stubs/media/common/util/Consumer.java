// Stand-in for the bundled media library: a consumer of one value.
package media.common.util;

public interface Consumer {
    void accept(Object value);
}
