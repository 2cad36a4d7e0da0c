// Stand-in for the bundled media library: CSS colour values to ARGB ints.
package app.tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ColorParser {
    private static final Pattern RGB = Pattern.compile("^rgb\\((\\d{1,3}),(\\d{1,3}),(\\d{1,3})\\)$");
    private static final Pattern RGBA = Pattern.compile("^rgba\\((\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d*\\.?\\d*?)\\)$");
    /**
     * This stub knows only the 21 names put below. The library's parser maps the full set of CSS
     * colour keywords, so any other keyword throws IllegalArgumentException here.
     */
    private static final Map<String, Integer> NAMED = new HashMap<>();

    static {
        NAMED.put("black", 0xFF000000);
        NAMED.put("white", 0xFFFFFFFF);
        NAMED.put("red", 0xFFFF0000);
        NAMED.put("lime", 0xFF00FF00);
        NAMED.put("green", 0xFF008000);
        NAMED.put("blue", 0xFF0000FF);
        NAMED.put("yellow", 0xFFFFFF00);
        NAMED.put("cyan", 0xFF00FFFF);
        NAMED.put("aqua", 0xFF00FFFF);
        NAMED.put("magenta", 0xFFFF00FF);
        NAMED.put("fuchsia", 0xFFFF00FF);
        NAMED.put("gray", 0xFF808080);
        NAMED.put("grey", 0xFF808080);
        NAMED.put("silver", 0xFFC0C0C0);
        NAMED.put("maroon", 0xFF800000);
        NAMED.put("olive", 0xFF808000);
        NAMED.put("navy", 0xFF000080);
        NAMED.put("purple", 0xFF800080);
        NAMED.put("teal", 0xFF008080);
        NAMED.put("orange", 0xFFFFA500);
        NAMED.put("transparent", 0x00000000);
    }

    private ColorParser() {
    }

    /**
     * Parses #RRGGBB, #RRGGBBAA (alpha last when cssAlpha), rgb(), rgba() and the basic colour
     * names. Throws IllegalArgumentException for anything else.
     */
    public static int parseCssColor(String value, boolean cssAlpha) {
        String color = value.replace(" ", "").toLowerCase(Locale.ROOT);
        if (color.isEmpty()) {
            throw new IllegalArgumentException("empty color");
        }
        if (color.charAt(0) == '#') {
            long hex = Long.parseLong(color.substring(1), 16);
            if (color.length() == 7) {
                return (int) (0xFF000000L | hex);
            }
            if (color.length() == 9) {
                return cssAlpha ? (int) (((hex & 0xFF) << 24) | (hex >>> 8)) : (int) hex;
            }
            throw new IllegalArgumentException("bad color " + value);
        }
        Matcher m = RGBA.matcher(color);
        if (m.matches()) {
            int alpha = cssAlpha ? (int) (255 * Float.parseFloat(m.group(4))) : Integer.parseInt(m.group(4), 10);
            return argb(alpha, m);
        }
        m = RGB.matcher(color);
        if (m.matches()) {
            return argb(255, m);
        }
        Integer named = NAMED.get(color);
        if (named != null) {
            return named;
        }
        throw new IllegalArgumentException("bad color " + value);
    }

    private static int argb(int alpha, Matcher m) {
        return (alpha & 0xFF) << 24 | (Integer.parseInt(m.group(1)) & 0xFF) << 16
                | (Integer.parseInt(m.group(2)) & 0xFF) << 8 | (Integer.parseInt(m.group(3)) & 0xFF);
    }
}
