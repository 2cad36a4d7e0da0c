// Stand-in for the bundled media library: mime type helpers.
package media.common;

import java.util.Locale;

public final class MimeTypes {
    private MimeTypes() {
    }

    /** Lower-cases a mime type and maps the common aliases to their standard names; null stays null. */
    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String lower = mimeType.trim().toLowerCase(Locale.ROOT);
        switch (lower) {
            case "audio/x-wav":
            case "audio/wave":
            case "audio/vnd.wave":
                return "audio/wav";
            case "audio/mp3":
                return "audio/mpeg";
            case "audio/x-flac":
                return "audio/flac";
            default:
                return lower;
        }
    }
}
