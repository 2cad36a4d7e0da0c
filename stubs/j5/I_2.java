// Stand-in for the bundled media library: immutable list.
package j5;

import java.util.AbstractList;
import java.util.RandomAccess;

/** A list that refuses changes; subclasses supply the elements. */
public abstract class I_2<E> extends AbstractList<E> implements RandomAccess {
}
