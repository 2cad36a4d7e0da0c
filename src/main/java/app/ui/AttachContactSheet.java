/*
 * Shows a bottom sheet for picking a contact to attach. onCreateView inflates the layout, and
 * onCreateDialog hooks a show listener onto the dialog. onViewCreated sets the title, wires the
 * close button and installs or reuses a ContactSelectionListFragment under a fixed tag. The sheet
 * registers itself as that list's selectionListener and receives values in onStateChanged, while
 * the filter toolbar forwards text changes to the same fragment. A non-zero value goes to the
 * hosting ConversationActivity and the sheet then dismisses itself.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.thoughtcrime.securesms.ContactSelectionListFragment;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.components.ContactFilterToolbar;

public class AttachContactSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements StateListener {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.attach_contact_sheet, viewGroup, false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(bundle);
        dialog.setOnShowListener(new SheetShowListener(this, dialog));
        return dialog;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        ContactSelectionListFragment fragment;
        TextView textView = view.findViewById(R.id.sheet_title);
        if (textView != null) {
            textView.setText(R.string.attach_contact_title);
        }
        View findViewById = view.findViewById(R.id.attach_contact_close);
        if (findViewById != null) {
            findViewById.setOnClickListener(new SheetClickListener(this, 1));
        }
        ContactFilterToolbar contactFilterToolbar = view.findViewById(R.id.toolbar);
        if (contactFilterToolbar != null) {
            // After recreation the child manager may already hold the list under this tag. Reusing
            // it avoids stacking a second list, but its listener field is a plain field, so a
            // restored instance needs it set again.
            androidx.fragment.app.Fragment existing = getChildFragmentManager().findFragmentByTag("attach_contact_list");
            if (existing instanceof ContactSelectionListFragment) {
                fragment = (ContactSelectionListFragment) existing;
                fragment.selectionListener = this;
            } else {
                fragment = new ContactSelectionListFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("allow_creation", false);
                bundle2.putBoolean("hide_special_contacts", true);
                bundle2.putBoolean("use_section_headers", false);
                bundle2.putBoolean("use_home_style", false);
                bundle2.putBoolean("attach_contact_sheet", true);
                fragment.setArguments(bundle2);
                fragment.selectionListener = this;
                androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.attach_contact_container, fragment, "attach_contact_list");
                // Committing now, rather than scheduling, puts the fragment under its tag at once,
                // so a later findFragmentByTag finds it. Allowing state loss keeps the commit from
                // throwing after state has been saved.
                transaction.commitNowAllowingStateLoss();
            }
            contactFilterToolbar.setOnFilterChangedListener(new ContactSelectionCallbacks(fragment));
        }
        EditText editText = view.findViewById(R.id.contact_filter_input);
        if (editText != null) {
            // Clears focus from the filter input so the sheet does not open with it focused.
            editText.clearFocus();
        }
    }

    @Override
    public final void onStateChanged(int i) {
        // A value of zero is ignored; any other value is handed to attachContact and the sheet
        // then dismisses.
        if (i != 0) {
            // The attach call happens only when the host activity is a ConversationHost, but the
            // sheet dismisses either way.
            if (getActivity() instanceof ConversationHost) {
                ((ConversationActivity) getActivity()).attachContact(i);
            }
            Dialog dialog = getDialog();
            if (dialog instanceof com.google.android.material.bottomsheet.BottomSheetDialog) {
                com.google.android.material.bottomsheet.BottomSheetDialog sheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) dialog;
                boolean isClickable = sheetDialog.getBehavior().isHideable();
            }
            dismiss();
        }
    }
}
