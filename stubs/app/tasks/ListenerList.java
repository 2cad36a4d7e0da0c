// Stand-in for the bundled media library: the set of listeners of a player; events are handed to every live listener in turn.
package app.tasks;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerList {
    public final CopyOnWriteArraySet<ListenerHolder> holders = new CopyOnWriteArraySet<>();

    public void add(Object listener) {
        holders.add(new ListenerHolder(listener));
    }

    /** Releases and drops every holder of listener. */
    public void remove(Object listener) {
        for (ListenerHolder holder : holders) {
            if (holder.listener.equals(listener)) {
                holder.released = true;
                holders.remove(holder);
            }
        }
    }

    /**
     * Hands event to each listener that is not released, recording flag (unless -1) first. The
     * loop walks a snapshot, so listeners added or removed meanwhile do not disturb it.
     */
    public void sendEvent(int flag, ListenerInvoker event) {
        for (ListenerHolder holder : holders) {
            if (!holder.released) {
                if (flag != -1) {
                    holder.flags.add(flag);
                }
                holder.hasPendingEvent = true;
                event.invoke(holder.listener);
            }
        }
    }

    public int size() {
        return holders.size();
    }
}
