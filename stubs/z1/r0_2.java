// Stand-in for the bundled media library: a media session implementation.
package z1;

import android.app.PendingIntent;
import android.os.Bundle;
import android.view.KeyEvent;
import app.collect.CommandList;

public final class r0_2 {
    /** The platform session (a holds its extras). */
    public static final class Extras {
        /** The extras of the platform session. */
        public static final class Platform {
            private final Bundle extras = new Bundle();

            public Bundle getExtras() {
                return extras;
            }
        }

        public final Platform a = new Platform();
    }

    public final b1_2 t;
    public final Z0_2 s;
    public final A0_2 h;
    public final Extras j = new Extras();
    public final Object e = new Object();
    public PendingIntent u;
    public CommandList B = CommandList.EMPTY;
    public CommandList C = CommandList.EMPTY;
    public Object r;
    public Object D;
    /** Whether the session runs in a service that must show a notification. */
    public boolean A;
    private boolean released;

    public r0_2(b1_2 player, Z0_2 sessionCommands, A0_2 legacy) {
        this.t = player;
        this.s = sessionCommands;
        this.h = legacy;
    }

    /** Whether the session was released. */
    public boolean j() {
        return released;
    }

    public void release() {
        released = true;
    }

    /** Grants a controller the session's commands and every player command. */
    public h0_2 m(j0_2 controller) {
        return new h0_2(s, new media.common.PlayerCommandSet(1, 2, 3, 4, 5, 16, 17, 18), null, null);
    }

    /** Whether the controller is the system media notification controller. */
    public static boolean k(j0_2 controller) {
        return controller.a != null && "com.android.systemui".equals(controller.a.packageName);
    }

    /** Whether key events from the controller are handled by the session itself. */
    public boolean i(j0_2 controller) {
        return controller.a != null && controller.a.uid == android.os.Process.myUid();
    }

    /** Handles a media key: play/pause toggles, play, pause and stop map to the player. */
    public boolean b(KeyEvent event, boolean fromNotification, boolean doubleTap) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        common.Player player = t.player;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (player.getPlayWhenReady()) {
                    player.pause();
                } else {
                    player.play();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stop();
                return true;
            default:
                return false;
        }
    }

    /** A custom command the session does not define fails with -6 (not supported). */
    public f_2 onCustomCommand(f1_2 command, Bundle args) {
        return s.contains(command) ? new f_2(0, null) : new f_2(-6, null);
    }
}
