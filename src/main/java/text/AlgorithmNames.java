package text;

import java.util.Locale;

/**
 * Algorithm names are reported in upper case.
 */
public final class AlgorithmNames {

    private AlgorithmNames() {
    }

    public static String normalize(String name) {
        return name.toUpperCase(Locale.ROOT);
    }
}
