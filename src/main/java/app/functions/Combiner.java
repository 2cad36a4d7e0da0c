package app.functions;

import A6.a_2;

/**
 * Two-argument function over untyped Objects; argument order is kept.
 */
public interface Combiner extends a_2 {
    Object combine(Object p0, Object p1);
}
