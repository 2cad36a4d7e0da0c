package pickers;

import pickeritems.PickerItem;

/** Receives the item a user picked (ClickDispatcher kind 13). */
public interface Picker {
    void onPicked(PickerItem item);
}
