// Stand-in for the bundled media library: delivers an audio renderer event on the listener's thread
// (kind 5: an audio sink error).
package app.playback;

import app.data.RendererListener;
import audio.AudioEventDispatcher;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final AudioEventDispatcher dispatcher;
    public final Object event;

    public DispatchTask(int kind, AudioEventDispatcher dispatcher, Object event) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.event = event;
    }

    @Override
    public void run() {
        if (kind == 5 && dispatcher.listener != null) {
            ((RendererListener) dispatcher.listener).onAudioSinkError((Exception) event);
        }
    }
}
