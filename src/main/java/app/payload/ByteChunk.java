/*
 * A concrete BaseByteChunk that passes kind, flag and bytes straight to its superclass.
 */
package app.payload;

import app.bytes.BaseByteChunk;

public final class ByteChunk extends BaseByteChunk {
    public ByteChunk(final int kind, final boolean flag, final byte[] bytes) {
        super(kind, flag, bytes);
    }
}
