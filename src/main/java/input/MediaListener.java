package input;

import android.net.Uri;

/** Gets what the media keyboard picked (a sticker file) for sending in the open chat. */
public interface MediaListener {
    void sendSticker(Uri uri, String mimeType);
}
