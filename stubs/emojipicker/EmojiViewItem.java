// Stand-in for the emoji picker's item model (internal in the served picker): a the emoji, b its variants, the base emoji first.
package emojipicker;

import java.util.List;

public final class EmojiViewItem {
    public final String a;
    public final List<String> b;

    public EmojiViewItem(String a, List<String> b) {
        this.a = a;
        this.b = b;
    }
}
