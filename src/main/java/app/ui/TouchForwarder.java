/*
 * RecyclerView item touch listener that only observes events and never intercepts them. Mode 0
 * feeds every event to a GestureDetector; any other mode records the raw coordinates of each down
 * event on the ConversationSwipeCallback reached through a StatsObserver.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ui.click.StatsObserver;

public final class TouchForwarder implements androidx.recyclerview.widget.RecyclerView.OnItemTouchListener {
    public final int mode;
    /**
     * Its type must match the mode, or the casts below fail: a GestureDetector for mode 0,
     * otherwise a StatsObserver whose target is a ConversationSwipeCallback.
     */
    public final Object target;

    public TouchForwarder(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    @Override
    public final void onTouchEvent(androidx.recyclerview.widget.RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(androidx.recyclerview.widget.RecyclerView recyclerView, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return false;
            default:
                // Action 0 is ACTION_DOWN, so the callback learns where each gesture began.
                if (motionEvent.getAction() == 0) {
                    StatsObserver statsObserver = (StatsObserver) this.target;
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    ConversationSwipeCallback conversationSwipeCallback = (ConversationSwipeCallback) statsObserver.target;
                    conversationSwipeCallback.touchX = rawX;
                    conversationSwipeCallback.touchY = rawY;
                }
                return false;
        }
    }
}
