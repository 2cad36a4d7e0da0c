// Stand-in for the bundled media library: delivers a renderer event on the listener's thread (kind 9: an audio sink event).
package app.playback;

import app.processing.EventDispatcher;

public final class HandlerTask implements Runnable {
    public final int kind;
    public final EventDispatcher dispatcher;
    public final Object event;

    public HandlerTask(int kind, EventDispatcher dispatcher, Object event) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.event = event;
    }

    @Override
    public void run() {
        if (kind == 9 && dispatcher.listener != null) {
            ((app.data.PlayerListener) dispatcher.listener).onAudioSinkEvent((SinkEvent) event);
        }
    }
}
