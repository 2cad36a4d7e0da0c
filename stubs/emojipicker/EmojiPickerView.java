// Stand-in for the emoji picker view's internals (its fields are private in the served picker).
package emojipicker;

public final class EmojiPickerView {
    /** True once emoji compat has loaded, so emojis are drawn through it. */
    public static volatile boolean h0_3;

    private EmojiPickerView() {
    }
}
