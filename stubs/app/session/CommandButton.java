// Stand-in for the bundled media library: a controller button bound to a session or player command.
package app.session;

public final class CommandButton {
    /** The session command, or null for a player command. */
    public final SessionCommand command;
    /** The player command, or -1. */
    public final int playerCommand;
    public final CharSequence displayName;
    public final boolean isEnabled;

    public CommandButton(SessionCommand command, int playerCommand, CharSequence displayName, boolean isEnabled) {
        this.command = command;
        this.playerCommand = playerCommand;
        this.displayName = displayName;
        this.isEnabled = isEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CommandButton)) {
            return false;
        }
        CommandButton other = (CommandButton) obj;
        return java.util.Objects.equals(command, other.command) && playerCommand == other.playerCommand
                && isEnabled == other.isEnabled && java.util.Objects.equals(String.valueOf(displayName), String.valueOf(other.displayName));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(command, playerCommand, isEnabled);
    }
}
