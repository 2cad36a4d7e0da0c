package app;

import com.b44t.messenger.DcMsg;

/** A chat row bound to one message. */
public interface BindableConversationItem {
    DcMsg getMessageRecord();
}
