// Stand-in for the bundled media library: the notification slots a command button may go into, in preference order.
package icons;

import java.util.Arrays;

public final class IconResource {
    /** Slot values: 1 central (play/pause), 2 back, 3 forward, 6 overflow. */
    private final int[] slots;

    private IconResource(int[] slots) {
        this.slots = slots;
    }

    public static IconResource of(int... slots) {
        return new IconResource(Arrays.copyOf(slots, slots.length));
    }

    public int get(int index) {
        return slots[index];
    }

    public int size() {
        return slots.length;
    }

    public boolean contains(int slot) {
        for (int s : slots) {
            if (s == slot) {
                return true;
            }
        }
        return false;
    }
}
