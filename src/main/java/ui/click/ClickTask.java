package ui.click;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.DelayedTask;

/** A main-thread step of a timer, by kind: 26 redraws the timer's host screen. */
public final class ClickTask implements Runnable {
    public final Object target;
    public final int kind;

    public ClickTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        View view = ((Fragment) ((DelayedTask) target).target).getView();
        if (view != null) {
            view.invalidate();
        }
    }
}
