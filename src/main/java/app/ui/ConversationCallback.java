/*
 * Reloads conversation state after an earlier step succeeds. Kind 0 also attaches a
 * CallbackListener of kind 0 to the reload, so a true result schedules its deferred action; other
 * kinds ignore the outcome of the reload.
 */
package app.ui;

import org.thoughtcrime.securesms.ConversationActivity;

import concurrent.SuccessListener;

public final class ConversationCallback extends SuccessListener {
    public final int kind;
    public final ConversationActivity activity;

    public ConversationCallback(ConversationActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object value) {
        switch (kind) {
            case 0: {
                activity.loadStateAsync().addListener(new CallbackListener(this, 0));
                break;
            }
            default: {
                activity.loadStateAsync();
                break;
            }
        }
    }
}
