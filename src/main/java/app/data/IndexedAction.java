package app.data;

import app.tasks.ListenerInvoker;
import app.tasks.ValueConsumer;

import app.callbacks.ListenerSet;

import app.views.RangeReceiver;

import app.media.PlayerCallback;

import app.render.RenderCallback;

/**
 * Carries two ints, and mediaDrm picks which callback type receives them.
 */
public final class IndexedAction implements ListenerInvoker, ListenerSet, ValueConsumer {
    public final int mediaDrm;
    public final int priority;
    public final int position;

    /**
     * Argument order differs from field order: i goes to priority, i2 to position and i3 to
     * mediaDrm.
     */
    public IndexedAction(int i, int i2, int i3) {
        this.mediaDrm = i3;
        this.priority = i;
        this.position = i2;
    }

    @Override
    public void accept(Object obj) {
        int priority = this.priority;
        int i = this.position;
        // Kind 3 calls setRange, and every other kind calls updateRange with the same pair.
        switch (this.mediaDrm) {
            case 3:
                ((RangeReceiver) obj).setRange(priority, i);
                return;
            default:
                ((RangeReceiver) obj).updateRange(priority, i);
                return;
        }
    }

    @Override
    public void applyTo(Object objReceiver) {
        int priority = this.priority;
        int i = this.position;
        // Only kind 1 goes to RenderCallback. Kind 0 and every other value go to PlayerCallback.
        switch (this.mediaDrm) {
            case 0:
                ((PlayerCallback) objReceiver).update(priority, i);
                return;
            case 1:
                ((RenderCallback) objReceiver).update(priority, i);
                return;
            default:
                ((PlayerCallback) objReceiver).update(priority, i);
                return;
        }
    }
}
