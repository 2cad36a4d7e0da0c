package org.thoughtcrime.securesms.reactions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;

/** Row of reactions shown over the long-pressed message (target); a tap sends that reaction. */
public class AddReactionView extends LinearLayout {
    private static final int[] REACTIONS = {0x1F44D, 0x1F44E, 0x2764, 0x1F602, 0x1F62E, 0x1F622};
    public DcMsg target;
    /** Runs after a reaction is sent, for the screen to end what the long press started. */
    public Runnable onReacted;

    public AddReactionView(Context context) {
        this(context, null);
    }

    public AddReactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        for (int cp : REACTIONS) {
            String reaction = new String(Character.toChars(cp));
            TextView button = new TextView(context);
            button.setText(reaction);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(v -> react(reaction));
            addView(button);
        }
    }

    /** Shows the row for msg, its top at y pixels in the parent. */
    public void show(DcMsg msg, int y) {
        target = msg;
        ((MarginLayoutParams) getLayoutParams()).topMargin = y;
        requestLayout();
        setVisibility(VISIBLE);
    }

    public void hide() {
        target = null;
        setVisibility(GONE);
    }

    private void react(String reaction) {
        if (target != null) AccountHolder.getContext(getContext()).sendReaction(target.getId(), reaction);
        hide();
        if (onReacted != null) onReacted.run();
    }
}
