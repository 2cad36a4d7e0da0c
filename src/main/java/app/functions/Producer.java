package app.functions;

import A6.a_2;

/**
 * Function of no arguments; the result is an untyped Object.
 */
public interface Producer extends a_2 {
    Object produce();
}
