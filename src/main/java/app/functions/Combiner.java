/*
 * Two-argument Kotlin Function that combines two Objects into one Object result.
 */
package app.functions;

import kotlin.Function;

public interface Combiner extends Function {
    Object combine(Object p0, Object p1);
}
