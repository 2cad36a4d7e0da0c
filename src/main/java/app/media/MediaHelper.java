package app.media;

import media.GlideRequestManager;

/** What a message row loads its images through: the image loader's request manager. */
public final class MediaHelper {
    public final GlideRequestManager requests;

    public MediaHelper(GlideRequestManager requests) {
        this.requests = requests;
    }
}
