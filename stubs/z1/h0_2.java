// Stand-in for the bundled media library: what a session grants a connecting controller.
package z1;

import android.app.PendingIntent;
import app.collect.CommandList;

public final class h0_2 {
    public final Z0_2 a;
    public final media.common.PlayerCommandSet b;
    /** Custom layout for this controller, or null for the session's. */
    public final CommandList c;
    /** Session activity for this controller, or null for the session's. */
    public final PendingIntent d;

    public h0_2(Z0_2 sessionCommands, media.common.PlayerCommandSet playerCommands, CommandList customLayout, PendingIntent sessionActivity) {
        this.a = sessionCommands;
        this.b = playerCommands;
        this.c = customLayout;
        this.d = sessionActivity;
    }
}
