/*
 * Drives swipe-to-reply on conversation items through ItemTouchHelper; only the END direction is
 * enabled, and items never move. isSwipeDisabled uses the last touch coordinates in touchX and
 * touchY to decide for each item whether a swipe may start. onChildDraw animates the item,
 * vibrates once past the threshold and installs a SwipeReplyTouchListener on the list. canVibrate
 * is cleared after the first vibration, and both flags return to true when the item comes back to
 * dx 0. onSwiped is empty; handleSwipeAction, exposed as deferredAction, passes a position to the
 * fragment's ItemSwipeListener.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.thoughtcrime.securesms.ConversationItem;
import org.thoughtcrime.securesms.components.audioplay.AudioView;

public final class ConversationSwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

  /**
   * The pixel distance from SwipeAnimations; a swipe that goes beyond it vibrates once.
   */
  public static final float swipeThreshold = SwipeAnimations.swipeThresholdPx;

  /**
   * Lets other code trigger handleSwipeAction with an adapter position.
   */
  public final java.util.function.IntConsumer deferredAction = this::handleSwipeAction;

  public final FragmentHolder fragmentRef;
  public final FragmentHolder otherRef;
  /**
   * One-shot flag: when true, it blocks the swipe for the next direction query only, then resets.
   */
  public boolean suppressSwipe = false;
  public boolean canVibrate = true;
  public boolean trackTouch = true;
  public float touchX = 0;
  public float touchY = 0;

  public ConversationSwipeCallback(FragmentHolder f, FragmentHolder r) {
    // Sets no drag directions and allows swiping only toward END, which is right in LTR layouts
    // and left in RTL layouts.
    super(0, ItemTouchHelper.END);
    this.fragmentRef = f;
    this.otherRef = r;
  }

  @Override
  public final int convertToAbsoluteDirection(int layoutDirection, int absoluteDirection) {
    if (suppressSwipe) {
      suppressSwipe = false;  // Reset the flag
      return 0; // Disable swipe for this touch event
    }
    return super.convertToAbsoluteDirection(layoutDirection, absoluteDirection);
  }

  @Override
  public final int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // No swipe directions while swiping is disabled for this item
    if (isSwipeDisabled(viewHolder)) {
      return 0;
    }
    return super.getSwipeDirs(recyclerView, viewHolder);
  }

  @Override
  public final void onChildDraw(android.graphics.Canvas c, RecyclerView r, RecyclerView.ViewHolder vh, float dx,
      float dy, int state, boolean active) {
    if (isSwipeDisabled(vh)) {
      return;
    }

    final View    v                 = vh.itemView;
    final boolean rtl               = v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    // Flips dx so that a swipe toward END is positive in both layouts; in RTL, for example, a dx
    // of -50 gives a normalizedSwipeDx of 50.
    final float   direction         = rtl ? -1f : 1f;
    final float   normalizedSwipeDx = dx * direction;

    // Only END-ward swipes animate; a swipe the other way resets only when idle or when dx is 0.
    if (state == ItemTouchHelper.ACTION_STATE_SWIPE && normalizedSwipeDx > 0f) {
      final float absDx  = Math.abs(dx);
      final float threshold = swipeThreshold;

      // Apply animations based on translation
      ConversationItem item = (ConversationItem) v;
      SwipeAnimations.applySwipeAnimation(item, absDx, direction);

      // Vibrate once when crossing the threshold
      if (absDx > threshold && canVibrate) {
        Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(10);

        View icon = item.replyIcon;
        // Pulses the reply icon from 1.2 to 1.8 and back to 1.2 over 200 ms as feedback.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.2f, 1.8f, 1.2f);
        scaleAnimator.setDuration(200);
        scaleAnimator.addUpdateListener(new IconScaleListener(icon, 0));
        scaleAnimator.start();

        // Later frames past the threshold do not vibrate again until dx returns to 0.
        canVibrate = false;
      }

      // While trackTouch is true, every drawn frame replaces the list's touch listener with one
      // holding the latest absolute dx.
      if (trackTouch) {
        float currentDx = Math.abs(dx);
        // Add a temporary onTouchListener to monitor touch events
        r.setOnTouchListener(new SwipeReplyTouchListener(this, r, vh, currentDx));
      }

    } else if (state == ItemTouchHelper.ACTION_STATE_IDLE || dx == 0f) {
      // Reset translation when released or swipe cancelled
      SwipeAnimations.applySwipeAnimation((ConversationItem) v, 0, 1f);
    }

    // Re-enable vibration when moving back to center
    if (dx == 0f) {
      canVibrate = true;
      // Touch tracking is restored as well, so the next swipe installs a fresh listener.
      trackTouch = true;
    }
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
  }

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // No drag directions are set, so items are never moved.
    return false;
  }

  public final boolean isSwipeDisabled(RecyclerView.ViewHolder viewHolder) {
    View itemView = viewHolder.itemView;
    if (itemView instanceof ConversationItem) {
      ConversationItem item = (ConversationItem) itemView;
      item.getMessageRecord();
      // A swipe is considered only when no selection action mode is active; during selection every
      // item is blocked.
      if (fragmentRef.fragment.selectionCallback == null) {
        boolean blocked;
        // Items without a reply icon, or in chats where sending is not allowed, cannot be swiped.
        if (item.replyIcon == null || !item.dcChat.canSend()) {
          blocked = true;
        } else if (!ConversationItem.isAudio(item.messageRecord)) {
          blocked = false;
        } else {
          // Touches on the audio player's seek bar must not start a swipe
          AudioView audioView = (AudioView) item.audioViewStub.get();
          // tmpRect is a static ConversationItem field that this check overwrites.
          Rect rect = ConversationItem.tmpRect;
          audioView.seekBar.getGlobalVisibleRect(rect);
          blocked = rect.contains((int) touchX, (int) touchY);
        }
        if (!blocked) {
          return false;
        }
      }
    }
    // Views that are not a ConversationItem are always treated as disabled.
    return true;
  }

  // Passes a completed swipe on to the fragment's swipe handler
  private void handleSwipeAction(int position) {
    ItemSwipeListener handler = fragmentRef.fragment.getOnItemSwipeListener();
    // -1 matches RecyclerView.NO_POSITION, and a null listener leaves nothing to notify.
    if (position == -1 || handler == null) {
      return;
    }
    // A swipe toward END is reported through onItemSwipeLeft.
    handler.onItemSwipeLeft(position);
  }
}
