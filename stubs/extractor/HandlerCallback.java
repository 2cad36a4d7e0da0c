// Stand-in for the bundled media library: a Handler callback; kind 2 hands messages to its owner's message sink.
package extractor;

import android.os.Handler;
import android.os.Message;

public final class HandlerCallback implements Handler.Callback {
    /** The owner: for kind 2, an app.processing.WorkerHolder whose second field is the message sink. */
    public final Object owner;
    public final int kind;

    public HandlerCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (kind == 2) {
            return ((handling.MessageSink) ((app.processing.WorkerHolder) owner).second).handleMessage(message);
        }
        return false;
    }
}
