/*
 * Pairs a TagKind with bytes kept through ArrayUtil.copyOf, passing true as Tag's flag.
 */
package tags;

import app.bytes.ArrayUtil;
import base.Tag;

public final class PrimitiveTag extends Tag {
    public final byte[] bytes;

    public PrimitiveTag(TagKind kind, byte[] bytes) {
        super(kind, true);
        this.bytes = ArrayUtil.copyOf(bytes);
    }
}
