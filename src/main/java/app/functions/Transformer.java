package app.functions;

import A6.a_2;

/**
 * One-argument function over untyped Objects; the argument may be any type.
 */
public interface Transformer extends a_2 {
    Object transform(Object p0);
}
