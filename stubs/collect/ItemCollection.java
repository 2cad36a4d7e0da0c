// Stand-in for the bundled media library: an immutable collection.
package collect;

public interface ItemCollection {
    int size();

    <T> T[] toArray(T[] target);
}
