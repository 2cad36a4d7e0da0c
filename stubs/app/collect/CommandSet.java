// Stand-in for the bundled media library: a read-only collection of commands or buttons.
package app.collect;

public interface CommandSet {
    int size();

    Object get(int index);
}
