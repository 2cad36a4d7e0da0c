package app.quotes;

import com.b44t.messenger.DcMsg;

/** The message a new message quotes. */
public final class QuoteModel {
    public final DcMsg quotedMessage;

    public QuoteModel(DcMsg quotedMessage) {
        this.quotedMessage = quotedMessage;
    }
}
