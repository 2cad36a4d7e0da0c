package ui.click;

import android.widget.PopupWindow;

import app.ui.AaMailHelper;
import app.ui.CallbackListener;
import app.ui.ConversationCallback;

/** A posted step, by kind: 16 closes the image-suggestion card if it is still the one shown, 22 scrolls the chat to its newest message. */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 16) {
            if (AaMailHelper.popupWindow == target) {
                AaMailHelper.dismissPopup();
            } else {
                ((PopupWindow) target).dismiss();
            }
            return;
        }
        ((ConversationCallback) ((CallbackListener) target).target).activity.scrollToBottom();
    }
}
