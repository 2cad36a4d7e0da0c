package app.functions;

import A6.a_2;
import F6.i_2;

/**
 * Three-argument function; the third parameter is typed i_2, not Object.
 */
public interface Merger extends a_2 {
    Object merge(Object p0, Object p1, i_2 p2);
}
