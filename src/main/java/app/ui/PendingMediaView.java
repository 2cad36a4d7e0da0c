package app.ui;

import org.thoughtcrime.securesms.components.MediaView;

/** A media view waiting on a load; owner holds the image view the load fills. */
public final class PendingMediaView {
    public final MediaView owner;

    public PendingMediaView(MediaView owner) {
        this.owner = owner;
    }
}
