// Stand-in for the bundled media library: a DRM session acquired ahead of playback (second copy).
package drm;

public final class PreacquiredReference {
    public final sessions.SessionManager manager;
    public final Object eventDispatcher;
    public Object session;
    public boolean released;

    public PreacquiredReference(sessions.SessionManager manager, Object eventDispatcher) {
        this.manager = manager;
        this.eventDispatcher = eventDispatcher;
    }
}
