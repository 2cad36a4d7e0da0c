/*
 * Groups a media source with the caller registered on it and the event forwarder that relays its
 * events, all set once in the constructor.
 */
package app.data;

import app.source.MediaSource;

public final class MediaSourceBundle {
    public final EmailCheckResult listener;
    public final MediaSource source;
    public final MediaEventForwarder eventListener;

    public MediaSourceBundle(MediaSource mediaSource, EmailCheckResult mediaSourceCaller, MediaEventForwarder mediaPeriod) {
        this.source = mediaSource;
        this.listener = mediaSourceCaller;
        this.eventListener = mediaPeriod;
    }
}
