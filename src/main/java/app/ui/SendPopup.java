package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.LinkedList;

import org.thoughtcrime.securesms.components.SendButton;

/**
 * Popup list anchored on a send button. Clicking an item hands it to the button.
 */
public final class SendPopup extends p.A0_2 implements AdapterView.OnItemClickListener {
    public final SendButton sendButton;
    public final app.ui.ItemAdapter adapter;

    public SendPopup(Context context, SendButton anchor, SendButton button) {
        super(context);
        this.sendButton = button;
        this.adapter = new ItemAdapter(context, new LinkedList<>());
        int width = context.getResources().getDimensionPixelOffset(2131166101);
        l(width);
        int x = context.getResources().getDimensionPixelOffset(2131166100);
        Y = x;
        // The popup takes focus but needs no input method.
        s0.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        r0 = true;
        s0.setFocusable(true);
        h0 = anchor;
        p(adapter);
        int height = context.getResources().getDimensionPixelSize(2131166099);
        r(height);
        // The popup is its own item click listener.
        i0 = this;
    }

    @Override
    public final void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        // position indexes adapter.items directly, so the list must not change between display and
        // click.
        ListItem item = (ListItem) adapter.items.get(position);
        sendButton.selectItem(item);
    }
}
