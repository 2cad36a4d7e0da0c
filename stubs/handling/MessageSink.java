// Stand-in for the bundled media library: handles the messages of a looper thread.
package handling;

import android.os.Message;

public interface MessageSink {
    /** Returns true when the message was handled. */
    boolean handleMessage(Message message);
}
