/*
 * Base LinearLayout for one chat message row. It holds the current chat, message, body view and
 * media helper, and a set of selected messages, and reads the DcContext and Rpc from AccountHolder
 * when constructed. Subclasses supply getMessageRecord and setEventListener. updateSelection sets
 * the row background from the selection set and a link flag, and isSelectable decides from the
 * selection state and the message's status.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import accounts.AccountHolder;
import app.media.MediaHelper;
import chat.delta.rpc.Rpc;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.R;

import java.util.HashSet;
import java.util.Set;

import ui.click.DelayedAction;

public abstract class BaseMessageView extends LinearLayout implements MessageRecordView {
    public DcChat chat;
    public final Context context;
    public final DcContext dcContext;
    public DcMsg messageRecord;
    public TextView bodyView;
    public MediaHelper mediaHelper;
    public Set selectedMessages;

    public final ClickHandler clickHandler;

    public final Rpc rpc;

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedMessages = new HashSet();
        this.clickHandler = new ClickHandler(this, 0);
        this.context = context;
        // Both handles are read once from the context passed here and are never refreshed, because
        // the fields are final.
        this.dcContext = AccountHolder.getDcContext(context);
        this.rpc = AccountHolder.getRpc(context);
    }

    @Override
    public abstract DcMsg getMessageRecord();

    @Override
    public abstract void setEventListener(EmptyMarker emptyMarker);

    // Wraps the caller's OnClickListener
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // A null listener is wrapped too, so the framework always receives a non-null listener,
        // and that listener also holds this view.
        View.OnClickListener wrappedListener = new ClickActionListener(this, listener, 0);
        super.setOnClickListener(wrappedListener);
    }

    public void updateSelection(DcMsg messageRecord, boolean isLink) {
        // Membership in selectedMessages takes priority over the link highlight. When neither
        // applies, only the selected state is cleared, and whatever background was set before
        // stays in place.
        if (this.selectedMessages.contains(messageRecord)) {
            setBackgroundResource(R.drawable.message_selected_background);
            setSelected(true);
        } else if (isLink) {
            setBackgroundResource(R.drawable.message_link_highlight_background);
            setSelected(true);
            postDelayed(new DelayedAction(this, 19), 500L);
        } else {
            setSelected(false);
        }
    }

    public void reset() {
    }

    public final boolean isSelectable(DcMsg messageRecord) {
        // This is true only while no message is selected and the message has failed or has info
        // type 50, 11 or 13. While any selection exists it is always false.
        return this.selectedMessages.isEmpty() && (messageRecord.isFailed() || messageRecord.getInfoType() == 50 || messageRecord.getInfoType() == 11 || messageRecord.getInfoType() == 13);
    }
}
