// Stand-in for Glide's ByteArrayLoader.Converter (stream and byte-buffer variants merged; kind selects one).
package loaders;

/** Turns a byte array into the loader's data type. */
public final class Converter {
    public final int kind;

    public Converter(int kind) {
        this.kind = kind;
    }
}
