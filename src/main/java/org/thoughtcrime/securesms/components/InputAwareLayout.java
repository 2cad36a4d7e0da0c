package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.media.DispatchTask;
import inputs.AttachedInput;

/** Conversation root: knows whether the soft keyboard is open and swaps it with an attached input panel. */
public class InputAwareLayout extends LinearLayout {
    public static final int INIT_FLAG = 0;
    public boolean keyboardOpen;
    public AttachedInput current;
    private int keyboardHeight;
    private final Rect frame = new Rect();

    public InputAwareLayout(Context context) {
        this(context, null);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        getViewTreeObserver().addOnGlobalLayoutListener(this::measureKeyboard);
    }

    private void measureKeyboard() {
        getRootView().getWindowVisibleDisplayFrame(frame);
        int covered = getRootView().getHeight() - frame.bottom;
        // More than a fifth of the screen hidden at the bottom means the keyboard is up.
        boolean open = covered > getRootView().getHeight() / 5;
        if (open) {
            keyboardHeight = covered;
            if (current != null) current.hide(true);
        }
        keyboardOpen = open;
    }

    /** The keyboard's last measured height, or a third of the view when never seen. */
    public int getKeyboardHeight() {
        return keyboardHeight > 0 ? keyboardHeight : getResources().getDisplayMetrics().heightPixels / 3;
    }

    public AttachedInput getCurrentInput() {
        return current;
    }

    /** Closes the keyboard, then shows input once the layout settled. */
    public void show(EditText field, AttachedInput input) {
        if (keyboardOpen) {
            hideSoftkey(field);
            postDelayed(new DispatchTask(2, this, input), 100);
        } else {
            new DispatchTask(2, this, input).run();
        }
    }

    public void hideAttachedInput(boolean immediate) {
        if (current != null) current.hide(immediate);
        current = null;
    }

    public boolean isInputOpen() {
        return keyboardOpen || (current != null && current.isShowing());
    }

    public void hideCurrentInput(EditText field) {
        if (keyboardOpen) hideSoftkey(field);
        else hideAttachedInput(false);
    }

    public void showSoftkey(EditText field) {
        hideAttachedInput(true);
        field.requestFocus();
        imm().showSoftInput(field, 0);
    }

    public void hideSoftkey(EditText field) {
        imm().hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
