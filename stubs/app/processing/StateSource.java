// Stand-in for the bundled media library: a container of registered components.
package app.processing;

import java.util.Set;

public interface StateSource {
    /** Every registered component of the class. */
    Set getAll(Class type);
}
