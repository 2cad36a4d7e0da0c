package app.ui;

import android.content.DialogInterface;
import android.util.SparseIntArray;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import org.thoughtcrime.securesms.ContactSelectionListFragment;

/** A confirmed action of a fragment: kind 4 deletes the contacts selected in a contact list. */
public final class FragmentAction implements DialogInterface.OnClickListener {
    public final Object fragment;
    public final int kind;

    public FragmentAction(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContactSelectionListFragment list = (ContactSelectionListFragment) fragment;
        DcContext dcContext = AccountHolder.getDcContext(list.requireContext());
        SparseIntArray selected = list.getContactAdapter().selectedContacts;
        for (int i = 0; i < selected.size(); i++) {
            dcContext.deleteContact(selected.valueAt(i));
        }
        if (list.actionMode != null) {
            list.actionMode.finish();
        }
        list.reload();
    }
}
