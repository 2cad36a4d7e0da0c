// Stand-in for the bundled media library: a cue source that an offset wrapper can hold (nothing is called on it here).
package z3;

public interface c_2 {
}
