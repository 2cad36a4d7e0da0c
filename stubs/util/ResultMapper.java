// Stand-in for the bundled media library: maps one value to another.
package util;

public interface ResultMapper {
    Object apply(Object input);
}
