// Stand-in for the bundled media library: immutable list.
package util.collect;

import java.util.AbstractList;
import java.util.RandomAccess;

/** A list that refuses changes; subclasses supply the elements. */
public abstract class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
}
