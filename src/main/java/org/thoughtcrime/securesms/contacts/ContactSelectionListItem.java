/*
 * Binds one contact's name, address and selection state to views that are looked up in
 * onFinishInflate, so bind() must come after inflation. The address line disappears when the
 * address is null, the check box shows only in checkable mode, and the row's activated state
 * follows checked.
 */
package org.thoughtcrime.securesms.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.AvatarImageView;

/** One contact row: avatar, name, address and, when picking several, a check box. */
public class ContactSelectionListItem extends LinearLayout {
    public AvatarImageView avatar;
    public TextView nameView;
    public Object requestManager;
    private TextView addressView;
    private CheckBox checkBox;

    public ContactSelectionListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = findViewById(R.id.contact_item_avatar);
        nameView = findViewById(R.id.contact_item_name);
        addressView = findViewById(R.id.contact_item_address);
        checkBox = findViewById(R.id.contact_item_check);
    }

    public void bind(String name, String address, boolean checkable, boolean checked) {
        nameView.setText(name);
        addressView.setText(address);
        // Only null hides the address. An empty string still shows the line.
        addressView.setVisibility(address == null ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // The checked state is set even when the box is hidden, and setActivated copies it to the
        // whole row.
        checkBox.setChecked(checked);
        setActivated(checked);
    }
}
