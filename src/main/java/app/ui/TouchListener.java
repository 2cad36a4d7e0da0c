package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Feeds a view's touches to a gesture detector; kind 2 is a group notice's text. */
public final class TouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public final int kind;

    public TouchListener(GestureDetector detector, int kind) {
        this.detector = detector;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
