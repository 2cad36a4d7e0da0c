package app.media;

import com.bumptech.glide.RequestManager;

/** What a message row loads its images through: the image loader's request manager. */
public final class MediaHelper {
    public final RequestManager requests;

    public MediaHelper(RequestManager requests) {
        this.requests = requests;
    }
}
