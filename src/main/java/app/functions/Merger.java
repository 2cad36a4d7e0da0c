package app.functions;

import kotlin.Function;
import kotlin.coroutines.Continuation;

/**
 * Three-argument function; the third parameter is typed Continuation, not Object.
 */
public interface Merger extends Function {
    Object merge(Object p0, Object p1, Continuation p2);
}
