// Stand-in for the bundled media library: a button of the media notification or controller.
package mediasession;

import android.os.Bundle;
import collect.ImmutableList;
import collect.ImmutableListBuilder;
import icons.IconResource;

public final class CommandButton {
    /** The custom session command, or null for a player command. */
    public final SessionCommand sessionCommand;
    /** The player command, or -1. */
    public final int playerCommand;
    public final int iconResId;
    public final CharSequence displayName;
    public final Bundle extras;
    public final boolean isEnabled;
    /** Where the button may go, in preference order. */
    public final IconResource slots;

    public CommandButton(SessionCommand sessionCommand, int playerCommand, int iconResId, CharSequence displayName,
            Bundle extras, boolean isEnabled, IconResource slots) {
        this.sessionCommand = sessionCommand;
        this.playerCommand = playerCommand;
        this.iconResId = iconResId;
        this.displayName = displayName;
        this.extras = extras;
        this.isEnabled = isEnabled;
        this.slots = slots;
    }

    /** The same button with other slots. */
    public CommandButton copyWithSlots(IconResource newSlots) {
        return new CommandButton(sessionCommand, playerCommand, iconResId, displayName, extras, isEnabled, newSlots);
    }

    /**
     * Places custom buttons into the back and forward slots when allowed: the first button whose
     * preferred slot is 2 (back) goes first and the first with slot 3 (forward) second, each
     * pinned to that slot; all others keep their order and are moved to the overflow slot.
     */
    public static ImmutableList prepareButtons(ImmutableList buttons, boolean backSlotAllowed, boolean forwardSlotAllowed) {
        int back = -1;
        int forward = -1;
        for (int i = 0; i < buttons.size; i++) {
            CommandButton button = (CommandButton) buttons.get(i);
            int slot = button.slots.get(0);
            if (slot == 2 && back == -1 && backSlotAllowed) {
                back = i;
            } else if (slot == 3 && forward == -1 && forwardSlotAllowed) {
                forward = i;
            }
        }
        ImmutableListBuilder result = new ImmutableListBuilder(buttons.size);
        if (back != -1) {
            result.add(((CommandButton) buttons.get(back)).copyWithSlots(IconResource.of(2)));
        }
        if (forward != -1) {
            result.add(((CommandButton) buttons.get(forward)).copyWithSlots(IconResource.of(3)));
        }
        for (int i = 0; i < buttons.size; i++) {
            if (i != back && i != forward) {
                result.add(((CommandButton) buttons.get(i)).copyWithSlots(IconResource.of(6)));
            }
        }
        return result.build();
    }

    /** Whether some button's first slot is slot. */
    public static boolean containsSlot(int slot, ImmutableList buttons) {
        for (int i = 0; i < buttons.size; i++) {
            if (((CommandButton) buttons.get(i)).slots.get(0) == slot) {
                return true;
            }
        }
        return false;
    }
}
