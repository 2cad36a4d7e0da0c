/*
 * Scroll listener for a message list fragment. On each scroll it works out whether the list is at
 * its start and whether it is more than a few items in, and it fades the fragment's scroll button
 * in or out when either state changes. It also restarts a debounced task and moves the
 * add-reaction view along with the content.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.reactions.AddReactionView;

import app.backup.MailUtils;
import app.backup.OffsetBitSource;
import ui.click.DeferredTask;

public final class ReactionScrollListener extends RecyclerView.OnScrollListener {
    public final MessageListFragment fragment;
    public boolean atTop;
    public boolean pastThreshold;
    public final Animation fadeInAnimation;
    public final Animation fadeOutAnimation;

    public ReactionScrollListener(MessageListFragment fragment, androidx.fragment.app.FragmentActivity activity) {
        this.fragment = fragment;
        // Starts as at the top and not past the threshold, so no fade runs until the user scrolls
        // away.
        this.atTop = true;
        this.pastThreshold = false;
        this.fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        this.fadeInAnimation.setDuration(100);
        this.fadeOutAnimation.setDuration(50);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        boolean nowAtTop;
        boolean nowPastThreshold = true;
        if (fragment.messageList.getChildCount() == 0) {
            nowAtTop = true;
        } else {
            View childAt = fragment.messageList.getChildAt(0);
            // The list counts as at the top when item 0 is the first visible item and the first
            // child's bottom lies within the list height.
            nowAtTop = ((LinearLayoutManager) fragment.messageList.getLayoutManager()).findFirstVisibleItemPosition() == 0 && childAt.getBottom() <= fragment.messageList.getHeight();
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) fragment.messageList.getLayoutManager();
        View firstVisible = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstCompletelyVisibleItemPosition());
        // Past the threshold means the first fully visible item is beyond position 4. For example,
        // position 5 counts and 4 does not; when no item is fully visible the position is -1,
        // which does not count either.
        if ((firstVisible == null ? -1 : linearLayoutManager.getPosition(firstVisible)) <= 4) {
            nowPastThreshold = false;
        }
        // Fades run only on transitions against the previous call's state, so steady scrolling
        // does not restart the animations.
        if (nowPastThreshold && !this.pastThreshold) {
            MailUtils.runAnimationIfVisible(fragment.scrollButton, this.fadeInAnimation);
        } else if (nowAtTop && !this.atTop) {
            // Not GONE, so the button keeps its layout space.
            MailUtils.animateVisibility(fragment.scrollButton, this.fadeOutAnimation, View.INVISIBLE);
        }
        this.atTop = nowAtTop;
        this.pastThreshold = nowPastThreshold;
        OffsetBitSource debouncer = fragment.scrollDebouncer;
        DeferredTask task = new DeferredTask(this, 23);
        Handler handler = (Handler) debouncer.delegate;
        // Every scroll clears all pending messages on the debouncer's handler and reposts the task
        // after debouncer.bits milliseconds, so the task runs only once scrolling pauses for that
        // long.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(task, debouncer.bits);
        AddReactionView addReactionView = fragment.addReactionView;
        // The reaction view moves by dy only while it has a target and is visible.
        if (addReactionView.target != null && addReactionView.getVisibility() == View.VISIBLE) {
            MailUtils.setTopMargin(addReactionView, (int) addReactionView.getY() - dy);
        }
    }
}
