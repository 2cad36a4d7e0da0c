package ui.click;

import org.thoughtcrime.securesms.reactions.AddReactionView;

import app.ui.MessageListFragment;
import app.ui.ReactionScrollListener;

/** A debounced step, by kind: 23 runs once scrolling paused and hides the reaction row whose message left the list. */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        MessageListFragment c = ((ReactionScrollListener) target).fragment;
        AddReactionView v = c.addReactionView;
        if (v != null && v.target != null && (v.getY() + v.getHeight() < 0 || v.getY() > c.messageList.getHeight())) {
            v.hide();
        }
    }
}
