// Stand-in for the bundled image loader's byte-array converter (Glide keeps its own ones
// anonymous): turns the loaded bytes into a stream. kind is the caller's variant tag.
package loaders;

import com.bumptech.glide.load.model.ByteArrayLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class Converter implements ByteArrayLoader.Converter<InputStream> {
    public final int kind;

    public Converter(int kind) {
        this.kind = kind;
    }

    @Override
    public InputStream convert(byte[] model) {
        return new ByteArrayInputStream(model);
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
