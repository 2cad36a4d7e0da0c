package ui.click;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A step posted for later, by kind: 19 ends a message row's link highlight, 24 returns a swiped row to rest. */
public final class DelayedAction implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 19) {
            ((View) target).setSelected(false);
            return;
        }
        ((RecyclerView.ViewHolder) target).itemView.setTranslationX(0f);
    }
}
