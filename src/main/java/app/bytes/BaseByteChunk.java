package app.bytes;

/** A chunk of bytes tagged with a kind and a flag. */
public class BaseByteChunk {
    public final int kind;
    public final boolean flag;
    public final byte[] bytes;

    public BaseByteChunk(int kind, boolean flag, byte[] bytes) {
        this.kind = kind;
        this.flag = flag;
        this.bytes = bytes;
    }
}
