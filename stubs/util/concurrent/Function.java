// Stand-in for the bundled media library: a function from one value to another.
package util.concurrent;

public interface Function {
    Object apply(Object input);
}
