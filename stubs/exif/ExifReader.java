// Stand-in for androidx.exifinterface's ExifInterface (not served): reads EXIF tags of a JPEG
// stream through the platform's android.media.ExifInterface.
package exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class ExifReader {
    public final ExifInterface exif;

    public ExifReader(InputStream inputStream) throws IOException {
        this.exif = new ExifInterface(inputStream);
    }

    /** The tag's integer value, or defaultValue when the tag is missing or not a number. */
    public int getIntAttribute(int defaultValue, String tag) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
