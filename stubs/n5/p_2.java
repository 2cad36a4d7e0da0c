// Stand-in for the bundled media library: a function from one value to another.
package n5;

public interface p_2 {
    Object apply(Object input);
}
