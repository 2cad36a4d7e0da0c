package org.thoughtcrime.securesms.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import app.ui.ListItem;
import app.ui.SendPopup;

/** Send button; a long press offers the send options in a popup and remembers the chosen one. */
public class SendButton extends AppCompatImageButton {
    public ListItem selectedItem;
    public Runnable onItemSelected;

    public SendButton(Context context) {
        this(context, null);
    }

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(v -> {
            new SendPopup(getContext(), this, this).show();
            return true;
        });
    }

    public void selectItem(ListItem item) {
        selectedItem = item;
        if (onItemSelected != null) onItemSelected.run();
    }
}
