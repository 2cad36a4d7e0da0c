// Stand-in for the bundled media library: offload support as the platform reports it. Plain stand-in: offload
// playback is never used here, so nothing is offloadable.
package app.alloc;

import android.content.Context;

public final class AllocatorFactory implements audio.AudioOffloadSupportProvider {
    public final Context context;

    public AllocatorFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean isOffloadSupported(Object format) {
        return false;
    }
}
