package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.thoughtcrime.securesms.R;

import app.ui.CallbackListener;
import input.MediaListener;

/** The conversation's compose row: emoji toggle, text field, attach button and the send button. */
public class InputPanel extends LinearLayout {
    public View leadingView;
    public View trailingView;
    public View actionView;
    public EditText inputField;
    public boolean focusSuppressed;
    public MediaListener mediaListener;

    public InputPanel(Context context) {
        super(context);
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leadingView = findViewById(R.id.emoji_toggle);
        trailingView = findViewById(R.id.attach_button);
        actionView = findViewById(R.id.send_button);
        inputField = findViewById(R.id.embedded_text_editor);
    }

    /** The part between the leading and trailing buttons, which holds the text field. */
    public static View getCenterView(InputPanel panel) {
        return panel.findViewById(R.id.compose_bubble);
    }

    /** Fades the compose parts out while something (a voice recording) takes the row. */
    public void hideParts() {
        for (View v : new View[]{leadingView, getCenterView(this), trailingView}) {
            v.animate().alpha(0f).setDuration(150).start();
        }
        actionView.animate().alpha(0.5f).setDuration(150).start();
    }

    /** Brings the parts back, as the panel's success callback does. */
    public void showParts() {
        new CallbackListener(this, 2).onSuccess(null);
    }

    public void setMediaListener(MediaListener listener) {
        this.mediaListener = listener;
    }
}
