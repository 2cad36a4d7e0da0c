// Stand-in for Glide's ByteArrayLoader.
package loaders;

/** Loads byte arrays, converted to the wanted data type by the converter. */
public final class BytesLoader implements DataLoader {
    public final Converter converter;
    public final int kind;

    public BytesLoader(Converter converter, int kind) {
        this.converter = converter;
        this.kind = kind;
    }
}
