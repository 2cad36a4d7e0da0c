package results;

import java.util.Locale;

/**
 * Curve-name keys: names are looked up case-insensitively, so table keys are lower-cased.
 */
public final class CurveNames {

    private CurveNames() {
    }

    public static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
