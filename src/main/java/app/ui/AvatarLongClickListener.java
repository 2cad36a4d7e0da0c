/*
 * Shows a dialog when an avatar is long-pressed: the title depends on whether the owning adapter
 * has an entry, and a single "view profile" item is handled by a DialogItemListener bound to the
 * adapter's fragment.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import org.thoughtcrime.securesms.R;

/**
 * 长按时弹出带单个选项的对话框.
 */
public final class AvatarLongClickListener implements View.OnLongClickListener {

    public final ChatItemsAdapter owner;

    public AvatarLongClickListener(ChatItemsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        // The dialog is built on the fragment's context, so requireContext() throws if the
        // fragment is no longer attached.
        androidx.fragment.app.Fragment fragment = owner.fragment;

        boolean noEntry = owner.entry == null;

        Context context = fragment.requireContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        int titleRes = noEntry
                ? R.string.chat_input_placeholder_single
                : R.string.menu_edit_group;
        builder.setTitle(titleRes);

        CharSequence[] items = new CharSequence[] { context.getString(R.string.menu_view_profile) };
        DialogItemListener listener = new DialogItemListener(10, fragment, context);

        builder.setItems(items, listener);
        builder.setNegativeButton(R.string.cancel, null).show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
