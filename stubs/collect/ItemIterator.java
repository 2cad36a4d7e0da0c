// Stand-in for the bundled media library: walks a list.
package collect;

public interface ItemIterator {
    boolean hasNext();

    Object next();
}
