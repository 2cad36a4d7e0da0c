package app.flags;

/**
 * Bit flags of an editor element. current is what the editor uses now; saved is the baseline
 * that is written to parcels and that current returns to when a mode ends; marked holds current
 * during a temporary change.
 */
public final class Flags {
    /** The crop keeps its aspect ratio. */
    public static final int ASPECT_LOCK = 1;
    /** The user may move, scale and rotate the element. */
    public static final int EDITABLE = 4;
    /** The element's own content is drawn. */
    public static final int VISIBLE = 8;
    /** The element's children are drawn. */
    public static final int CHILDREN_VISIBLE = 16;

    public int current;
    public int saved;
    public int marked;

    public Flags() {
        this(VISIBLE | CHILDREN_VISIBLE | EDITABLE);
    }

    public Flags(int value) {
        current = value;
        saved = value;
        marked = value;
    }

    public void set(int flag, boolean on) {
        if (on) {
            current |= flag;
        } else {
            current &= ~flag;
        }
    }

    public boolean has(int flag) {
        return (current & flag) == flag;
    }
}
