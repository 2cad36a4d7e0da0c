// Stand-in for the bundled media library: builds a command button for a player command.
package mediasession;

import android.os.Bundle;
import icons.IconResource;

public final class CommandButtonBuilder {
    /** An icon code; the icon resource is looked up from it. */
    public final int icon;
    public int playerCommand = -1;
    public SessionCommand sessionCommand;
    public CharSequence displayName = "";
    public Bundle extras = Bundle.EMPTY;
    public boolean enabled = true;

    public CommandButtonBuilder(int icon) {
        this.icon = icon;
    }

    public CommandButtonBuilder setPlayerCommand(int playerCommand) {
        this.playerCommand = playerCommand;
        this.sessionCommand = null;
        return this;
    }

    /** Builds the button; its slot follows from the command (back, play/pause, forward or overflow). */
    public CommandButton build() {
        int slot;
        switch (playerCommand) {
            case 1:
                slot = 1;
                break;
            case 6:
            case 7:
            case 11:
                slot = 2;
                break;
            case 8:
            case 9:
            case 12:
                slot = 3;
                break;
            default:
                slot = 6;
        }
        return new CommandButton(sessionCommand, playerCommand, iconResId(icon), displayName, extras, enabled,
                IconResource.of(slot));
    }

    /** The platform drawable for an icon code (previous, play, pause, next, or a generic one). */
    public static int iconResId(int icon) {
        switch (icon) {
            case 57413:
                return android.R.drawable.ic_media_previous;
            case 57396:
                return android.R.drawable.ic_media_play;
            case 57399:
                return android.R.drawable.ic_media_pause;
            case 57412:
                return android.R.drawable.ic_media_next;
            default:
                return android.R.drawable.ic_menu_more;
        }
    }
}
