package app.ui;

/** Finishes a string under construction: appends the value and the suffix, returns the text. */
public final class UrlBuilder {
    private UrlBuilder() {
    }

    public static String join(StringBuilder sb, Object value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
