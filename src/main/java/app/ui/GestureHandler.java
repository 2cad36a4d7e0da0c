package app.ui;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import handlers.TextClickHandler;

/** Gestures on a notice's text: a tap or long press is passed on with the link under it, if any. */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final TextView textView;
    public final TextClickHandler listener;

    public GestureHandler(TextView textView, TextClickHandler listener) {
        this.textView = textView;
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down event lets the detector see the rest of the gesture.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        listener.onTap(linkAt(e));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(linkAt(e));
    }

    /** The URL of the link under the touch, or null. */
    private String linkAt(MotionEvent e) {
        Layout layout = textView.getLayout();
        if (layout == null || !(textView.getText() instanceof Spanned)) {
            return null;
        }
        int x = (int) e.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) e.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] spans = ((Spanned) textView.getText()).getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0].getURL() : null;
    }
}
