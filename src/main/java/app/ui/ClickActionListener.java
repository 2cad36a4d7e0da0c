/*
 * Routes a view click to one of three handlers, chosen by an integer kind fixed at construction.
 * For kind 0 the container is a message view, and the click either goes to a wrapped listener or
 * opens an explanatory dialog. For other kinds the container is a document or webxdc view whose
 * bridge, if set, receives the MessageSlide payload. All fields are final, so one instance always
 * handles the same container and payload.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backup.ActivityChecks;

import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;
import app.accounts.DialogActionListener;

import app.attachments.SlideClickListener;
import app.attachments.MessageSlide;

import java.util.HashMap;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.DocumentView;
import org.thoughtcrime.securesms.components.WebxdcView;

// kind 0: message view click, 1: document view click, 2: webxdc view click
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Cast in onClick to BaseMessageView, DocumentView or WebxdcView according to kind.
     */
    public final ViewGroup container;
    public final Object payload;
    public final int kind;

    /**
     * Callers must pair kind with a matching container and payload type; nothing is checked until
     * a click arrives.
     */
    public ClickActionListener(ViewGroup container, Object payload, int kind) {
        this.kind = kind;
        this.container = container;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        // The payload type depends on kind: a click listener for 0, MessageSlide for 1 and 2.
        // The container is cast by kind too, so a mismatched pair throws ClassCastException.
        switch (kind) {
            case 0:
                final View.OnClickListener listener = (View.OnClickListener) payload;
                BaseMessageView messageView = (BaseMessageView) container;
                final Context context = messageView.context;
                // A non-selectable message with a non-null listener forwards the click. Otherwise
                // the later branches are tried in order: a failed record first, then info type 50
                // or 11, then 13. Any other record ignores the click.
                if (!messageView.isSelectable(messageView.messageRecord) && listener != null) {
                    // The reset happens before the listener runs, so the listener sees the view
                    // already reset.
                    if (messageView.selectedMessages.isEmpty() && ActivityChecks.isAvailable(context)) {
                        messageView.reset();
                    }
                    listener.onClick(view);
                } else if (messageView.messageRecord.isFailed()) {
                    // Inflated with a null parent because the dialog builder attaches it; the
                    // record's error text goes into the error_hint view.
                    final View dialog = View.inflate(context, R.layout.dialog_message_failed, null);
                    TextView errorHint = dialog.findViewById(R.id.error_hint);
                    errorHint.setText(messageView.messageRecord.getError());
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context)
                            .setView(dialog);
                    builder.setTitle(R.string.error);
                    builder.setPositiveButton(R.string.ok, null)
                            .create().show();
                } else if (messageView.messageRecord.getInfoType() == 50
                        || messageView.messageRecord.getInfoType() == 11) {
                    final HashMap dcAccounts = AccountHolder.accounts;
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.chat_unencrypted_explanation));
                    // The neutral button's DialogActionListener gets kind 0 here, while the info
                    // type 13 dialog below passes 1 and 2, so each button carries its own kind.
                    builder.setNeutralButton(R.string.learn_more, new DialogActionListener(context, 0));
                    final androidx.appcompat.app.AlertDialog.Builder positive = builder.setPositiveButton(R.string.ok, null);
                    positive.setCancelable(true);
                    positive.show();
                } else if (messageView.messageRecord.getInfoType() == 13) {
                    final HashMap dcAccounts = AccountHolder.accounts;
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.chat_protection_broken_explanation));
                    builder.setNeutralButton(R.string.learn_more, new DialogActionListener(context, 1));
                    final androidx.appcompat.app.AlertDialog.Builder positive = builder
                            .setNegativeButton(R.string.ignore_safety, new DialogActionListener(context, 2))
                            .setPositiveButton(R.string.ok, null);
                    positive.setCancelable(true);
                    positive.show();
                }
                break;
            case 1:
                // Kind 1: with a null bridge the click is dropped silently.
                final SlideClickListener bridge = ((DocumentView) container).bridge;
                if (bridge != null) {
                    bridge.onClicked((MessageSlide) payload);
                }
                break;
            // Any kind other than 0 or 1 lands here, so an unexpected kind is treated as a webxdc
            // click.
            default:
                final SlideClickListener bridge2 = ((WebxdcView) container).bridge;
                if (bridge2 != null) {
                    bridge2.onClicked((MessageSlide) payload);
                }
                break;
        }
    }

    /**
     * This constructor always gives kind 2. The MessageSlide is built once here, not on each
     * click.
     */
    public ClickActionListener(final WebxdcView webxdcView, final Context context,
                           final DcMsg messageRecord) {
        this.kind = 2;
        this.container = webxdcView;
        // The context is used only to build the slide; this listener does not keep it.
        this.payload = new MessageSlide(context, messageRecord);
    }
}
