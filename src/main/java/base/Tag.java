package base;

import tags.TagKind;

/**
 * Common part of the tagged values in tags/: which kind of tag, and whether the value is
 * primitive (true) or constructed (false).
 */
public abstract class Tag {

    public final TagKind kind;
    public final boolean primitive;

    protected Tag(TagKind kind, boolean primitive) {
        this.kind = kind;
        this.primitive = primitive;
    }
}
