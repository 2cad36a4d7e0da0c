// Stand-in for the bundled media library: listens for the "audio becoming noisy" broadcast.
package app.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import app.config.PlayerConfig;
import app.data.CompositeMediaClock;

public final class ConnectionReceiver extends BroadcastReceiver {
    /** The clock that owns this receiver (kind 3). */
    public final Object owner;
    public final int kind;

    public ConnectionReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** Registers with the owner's activity; the owner's release() unregisters again. */
    public void register() {
        CompositeMediaClock clock = (CompositeMediaClock) owner;
        if (!clock.usesOwnClock) {
            ((Activity) clock.owner).registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            clock.usesOwnClock = true;
        }
    }

    /** Tells the configured listener on the owner's handler, while the receiver is still registered. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind != 3 || !AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            return;
        }
        CompositeMediaClock clock = (CompositeMediaClock) owner;
        ((Handler) clock.activeRenderer).post(() -> {
            if (clock.usesOwnClock) {
                ((PlayerConfig) clock.activeClock).onAudioBecomingNoisy();
            }
        });
    }
}
