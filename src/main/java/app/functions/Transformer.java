/*
 * One-argument Kotlin Function that maps an Object to an Object.
 */
package app.functions;

import kotlin.Function;

public interface Transformer extends Function {
    Object transform(Object p0);
}
