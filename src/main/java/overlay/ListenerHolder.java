/*
 * Gives overlay items a weakly held change listener, and notifyListener calls onChanged only while
 * that listener is still reachable.
 */
package overlay;

import editing.ItemContent;
import editing.ItemListener;

import java.lang.ref.WeakReference;

public abstract class ListenerHolder implements ItemContent {
    public WeakReference listener = new WeakReference<>(null);

    public final void notifyListener() {
        ItemListener itemListener = (ItemListener) this.listener.get();
        if (itemListener != null) {
            itemListener.onChanged();
        }
    }
}
