package attachments;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A message attachment: where its content is and of what type. */
public class Attachment {
    public final Uri uri;
    public final String contentType;

    public Attachment(Uri uri, String contentType) {
        this.uri = uri;
        this.contentType = contentType;
    }

    public Uri getUri() {
        return uri;
    }

    /** The whole content as UTF-8 text; empty when it cannot be read. */
    public String readText(Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
