// Stand-in for the bundled media library: transport controls of a session controller (by API level).
package mediacompat;

import android.media.session.MediaController;

public final class TransportControlsApi29 extends location.LocationEvent {
    public final MediaController.TransportControls controls;

    public TransportControlsApi29(MediaController.TransportControls controls, int kind) {
        super(controls, kind);
        this.controls = controls;
    }
}
