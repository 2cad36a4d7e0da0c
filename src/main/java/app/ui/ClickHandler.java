package app.ui;

import android.view.View;

/** Kind 0: clicks and long clicks on a message row's parts pass through to the row itself. */
public final class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
    public final BaseMessageView messageView;
    public final int kind;

    public ClickHandler(BaseMessageView messageView, int kind) {
        this.messageView = messageView;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        messageView.performClick();
    }

    /** Left to the text while the user is selecting part of the body. */
    @Override
    public boolean onLongClick(View view) {
        if (messageView.bodyView != null && messageView.bodyView.hasSelection()) return false;
        messageView.performLongClick();
        return true;
    }
}
