// Stand-in for the bundled media library: builds an immutable map in insertion order.
package app.builders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MediaPeriodWrapper {
    private final LinkedHashMap<Object, Object> entries;

    /** expectedSize sizes the map; the second value is the load-factor percentage hint. */
    public MediaPeriodWrapper(int expectedSize, int loadFactorHint) {
        this.entries = new LinkedHashMap<>(Math.max(expectedSize, 1));
    }

    /** A later value for the same key replaces the earlier one. */
    public MediaPeriodWrapper put(Object key, Object value) {
        entries.put(key, value);
        return this;
    }

    public Map<Object, Object> build() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }
}
