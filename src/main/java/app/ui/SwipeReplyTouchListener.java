/*
 * Touch listener that completes a swipe-to-reply gesture on a conversation item. ACTION_DOWN arms
 * the owner's vibration flag. The first ACTION_UP starts a reply to the item's message through
 * ConversationActivity and shows the action bar. This happens only if the threshold given at
 * construction exceeds ConversationSwipeCallback.swipeThreshold and swipes are not disabled for
 * the holder. ACTION_UP and ACTION_CANCEL then suppress swiping and post a delayed action on the
 * item. Every other action passes through, and the listener always returns false.
 */
package app.ui;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.MailUtils;

import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationItem;

import ui.click.DelayedAction;

public final class SwipeReplyTouchListener implements View.OnTouchListener {
    /**
     * Set on the first ACTION_UP, so the reply and vibration happen at most once per listener
     * instance.
     */
    public boolean handled;
    public final RecyclerView.ViewHolder holder;
    public final ConversationSwipeCallback owner;
    public final RecyclerView recyclerView;
    public final float swipeThreshold;

    public SwipeReplyTouchListener(ConversationSwipeCallback conversationSwipeCallback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float swipeThreshold) {
        this.owner = conversationSwipeCallback;
        this.recyclerView = recyclerView;
        this.holder = viewHolder;
        this.swipeThreshold = swipeThreshold;
        this.handled = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        ConversationSwipeCallback conversationSwipeCallback = this.owner;
        if (action == 0) {
            conversationSwipeCallback.canVibrate = true;
            return false;
        }
        RecyclerView.ViewHolder viewHolder = this.holder;
        // Any action other than UP or CANCEL, such as MOVE, returns without changing the owner's
        // state.
        if (action != 1) {
            if (action != 3) {
                return false;
            }
        } else if (!this.handled) {
            this.handled = true;
            if (this.swipeThreshold > ConversationSwipeCallback.swipeThreshold) {
                conversationSwipeCallback.trackTouch = false;
                boolean swiped = conversationSwipeCallback.isSwipeDisabled(viewHolder);
                View itemView = viewHolder.itemView;
                if (!swiped) {
                    // The holder's itemView must be a ConversationItem, or this cast throws.
                    DcMsg messageRecord = ((ConversationItem) itemView).getMessageRecord();
                    MessageListFragment listFragment = conversationSwipeCallback.otherRef.listFragment;
                    if (listFragment.getActivity() != null) {
                        ((androidx.appcompat.app.AppCompatActivity) listFragment.getActivity()).getSupportActionBar().show();
                    }
                    ((ConversationActivity) listFragment.listener).handleReplyMessage(messageRecord);
                }
                // canVibrate is set on ACTION_DOWN and cleared below, so the 10 ms pulse fires
                // only while that flag is still set.
                if (conversationSwipeCallback.canVibrate) {
                    Vibrator vibrator = (Vibrator) itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(10L);
                    }
                }
            }
            this.recyclerView.cancelPendingInputEvents();
        }
        conversationSwipeCallback.suppressSwipe = true;
        conversationSwipeCallback.canVibrate = false;
        View delayedView = viewHolder.itemView;
        delayedView.postDelayed(new DelayedAction(viewHolder, 24), 2000L);
        View contentView = viewHolder.itemView;
        if (MailUtils.animationsDisabled(contentView.getContext())) {
            // When MailUtils.animationsDisabled is true, the swipe animation is applied directly.
            // Layout direction 1 is right-to-left, so the direction argument is -1 there and 1
            // otherwise.
            SwipeAnimations.applySwipeAnimation((ConversationItem) contentView, 0.0f, contentView.getLayoutDirection() == 1 ? -1.0f : 1.0f);
        }
        return false;
    }
}
