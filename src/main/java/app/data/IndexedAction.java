package app.data;

import app.tasks.ListenerInvoker;
import app.tasks.ValueConsumer;

import app.callbacks.ListenerSet;

import app.views.RangeReceiver;

import app.media.PlayerCallback;

import app.render.RenderCallback;

/**
 * Carries two ints, and kind picks which callback type receives them.
 */
public final class IndexedAction implements ListenerInvoker, ListenerSet, ValueConsumer {
    public final int kind;
    public final int priority;
    public final int position;

    /**
     * Argument order differs from field order: kind is passed last.
     */
    public IndexedAction(int priority, int position, int kind) {
        this.kind = kind;
        this.priority = priority;
        this.position = position;
    }

    @Override
    public void accept(Object obj) {
        // Kind 3 calls setRange, and every other kind calls updateRange with the same pair.
        switch (this.kind) {
            case 3:
                ((RangeReceiver) obj).setRange(priority, position);
                return;
            default:
                ((RangeReceiver) obj).updateRange(priority, position);
                return;
        }
    }

    @Override
    public void applyTo(Object objReceiver) {
        // Only kind 1 goes to RenderCallback. Kind 0 and every other value go to PlayerCallback.
        switch (this.kind) {
            case 0:
                ((PlayerCallback) objReceiver).update(priority, position);
                return;
            case 1:
                ((RenderCallback) objReceiver).update(priority, position);
                return;
            default:
                ((PlayerCallback) objReceiver).update(priority, position);
                return;
        }
    }
}
