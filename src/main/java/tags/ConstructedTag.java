/*
 * Pairs a TagKind with bytes kept through ArrayUtil.copyOf, passing false as Tag's flag.
 */
package tags;

import app.bytes.ArrayUtil;
import base.Tag;

public final class ConstructedTag extends Tag {
    public final byte[] bytes;

    public ConstructedTag(TagKind kind, byte[] bytes) {
        super(kind, false);
        this.bytes = ArrayUtil.copyOf(bytes);
    }

}
