// Stand-in for the bundled media library: delivers a renderer event (kind 18: renderer disabled, with its counters).
package runnables;

import app.data.DecoderStats;
import app.data.RendererListener;
import app.processing.WorkerHolder;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    /** The event dispatcher: a WorkerHolder whose second field is the listener. */
    public final WorkerHolder dispatcher;
    public final Object payload;

    public IndexedRunnable(int kind, WorkerHolder dispatcher, Object payload) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind == 18 && dispatcher.second != null) {
            ((RendererListener) dispatcher.second).onAudioDisabled((DecoderStats) payload);
        }
    }
}
