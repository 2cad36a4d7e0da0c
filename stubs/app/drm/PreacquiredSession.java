// Stand-in for the bundled media library: a DRM session acquired ahead of playback.
package app.drm;

public final class PreacquiredSession {
    public final SessionManager manager;
    /** The dispatcher for the session's events (a DrmEventInfo). */
    public final Object eventDispatcher;
    /** The acquired session, or null. */
    public Object session;
    public boolean released;

    public PreacquiredSession(SessionManager manager, Object eventDispatcher) {
        this.manager = manager;
        this.eventDispatcher = eventDispatcher;
    }
}
