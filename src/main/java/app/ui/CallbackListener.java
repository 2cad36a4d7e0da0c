/*
 * Reacts to a successful asynchronous result by kind. Kind 0 schedules a DeferredAction only when
 * the value is Boolean true, kind 1 clears the Glide load of a pending media view's image, and
 * other kinds fade an input panel back in.
 */
package app.ui;

import org.thoughtcrime.securesms.components.InputPanel;

import app.backup.ActivityChecks;
import app.backup.MailUtils;
import concurrent.SuccessListener;
import ui.click.DeferredAction;

public final class CallbackListener extends SuccessListener {
    public final int kind;
    public final Object target;

    public CallbackListener(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object value) {
        switch (kind) {
            case 0: {
                Boolean flag = (Boolean) value;
                // Null and false are both ignored, so only an explicit true triggers the follow-up
                // action.
                if (flag != null && flag) {
                    ActivityChecks.runOnMain(new DeferredAction(this, 22));
                }
                break;
            }
            case 1: {
                PendingMediaView mediaView = (PendingMediaView) target;
                com.bumptech.glide.Glide.with(mediaView.owner.getContext()).clear(mediaView.owner.imageView);
                break;
            }
            default: {
                InputPanel panel = (InputPanel) target;
                MailUtils.fadeIn(panel.leadingView);
                MailUtils.fadeIn(InputPanel.getCenterView(panel));
                MailUtils.fadeIn(panel.trailingView);
                panel.actionView.animate().alpha(1.0F).setDuration(150L).start();
                // Focus is requested only while focusSuppressed is false, so fading the panel back
                // in does not on its own move focus into the field.
                if (!panel.focusSuppressed) {
                    panel.inputField.requestFocus();
                }
                break;
            }
        }
    }
}
