// Stand-in for the emoji picker's bundled emoji list (its loader keeps the map private): each emoji
// with variants maps to them; null until loaded.
package emojidata;

import java.util.Map;

public final class BundledEmojiListLoader {
    public static volatile Map emojiMap;

    private BundledEmojiListLoader() {
    }
}
