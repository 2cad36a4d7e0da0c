package app.ui;

import com.b44t.messenger.DcMsg;

/** A view showing one message record. */
public interface MessageRecordView {
    DcMsg getMessageRecord();

    void setEventListener(EmptyMarker emptyMarker);
}
