// Stand-in for the string-building helpers of Kotlin-compiled solver code.
package solver;

public final class Strings {
    private Strings() {
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder concatToBuilder(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }
}
