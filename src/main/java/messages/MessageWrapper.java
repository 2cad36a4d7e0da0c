package messages;

import com.b44t.messenger.DcMsg;

/** A message handed to an attachment model. */
public final class MessageWrapper {
    public final DcMsg msg;

    public MessageWrapper(DcMsg msg) {
        this.msg = msg;
    }
}
