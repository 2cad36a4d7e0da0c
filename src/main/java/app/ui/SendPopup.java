/*
 * Shows a modal list popup anchored to a send button, and when a row is tapped passes the matching
 * list item to a SendButton. Width, horizontal offset and height come from dimension resources.
 * INPUT_METHOD_NOT_NEEDED tells the popup it has no need for the soft keyboard.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.LinkedList;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.SendButton;

public final class SendPopup extends androidx.appcompat.widget.ListPopupWindow implements AdapterView.OnItemClickListener {
    public final SendButton sendButton;
    public final app.ui.ItemAdapter adapter;

    public SendPopup(Context context, SendButton anchor, SendButton button) {
        super(context);
        this.sendButton = button;
        // The adapter starts with an empty list, so the popup shows no rows until items are added
        // to it.
        this.adapter = new ItemAdapter(context, new LinkedList<>());
        int width = context.getResources().getDimensionPixelOffset(R.dimen.send_popup_width);
        setContentWidth(width);
        int x = context.getResources().getDimensionPixelOffset(R.dimen.send_popup_horizontal_offset);
        setHorizontalOffset(x);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setModal(true);
        setAnchorView(anchor);
        setAdapter(adapter);
        int height = context.getResources().getDimensionPixelSize(R.dimen.send_popup_height);
        setHeight(height);
        setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        // The position indexes adapter.items directly, so the adapter's rows must map one to one
        // onto that list.
        ListItem item = (ListItem) adapter.items.get(position);
        sendButton.selectItem(item);
    }
}
