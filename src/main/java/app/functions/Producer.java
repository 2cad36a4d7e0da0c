/*
 * Zero-argument Kotlin Function that supplies an Object on each call.
 */
package app.functions;

import kotlin.Function;

public interface Producer extends Function {
    Object produce();
}
