package audioview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.b44t.messenger.DcMsg;

/** Audio row that also keeps which message and URI it shows, for stopping other playback (kind 20). */
public class AudioView extends org.thoughtcrime.securesms.components.audioplay.AudioView {
    public final State state = new State();

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAudio(DcMsg msg) {
        super.setAudio(msg);
        state.audio = new Audio(msg.getId(), Uri.fromFile(msg.getFileAsFile()));
    }

    /** The row's state. */
    public static final class State {
        public Audio audio;
    }

    /** The message and URI shown. */
    public static final class Audio {
        public final int msgId;
        public final Uri audioUri;

        public Audio(int msgId, Uri audioUri) {
            this.msgId = msgId;
            this.audioUri = audioUri;
        }
    }
}
