package app.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.components.InputAwareLayout;

public final class KeyboardPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ConversationActivity activity;

    public KeyboardPaddingListener(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }

    // Uses a small bottom padding while the keyboard or an input panel is showing, a larger one otherwise.
    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        InputAwareLayout layout = activity.inputLayout;
        // 37 or 7 dp becomes pixels; at density 2.0 that is 74 or 14 px.
        int round = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                !layout.keyboardOpen && (layout.getCurrentInput() == null || !activity.inputLayout.getCurrentInput().isShowing()) ? 37 : 7,
                activity.getResources().getDisplayMetrics()));
        // Padding is only set when it differs, so repeated layout passes leave the view untouched.
        if (activity.bottomPanel.getPaddingBottom() != round) {
            View view = activity.bottomPanel;
            view.setPadding(view.getPaddingLeft(), activity.bottomPanel.getPaddingTop(), activity.bottomPanel.getPaddingRight(), round);
        }
    }
}
