/*
 * Lists contacts for picking and exposes its selection state through public fields. Two selections
 * exist side by side. With multi_select, taps toggle ids in selectedContacts and record removals
 * in deselectedContacts. Without it, a long press starts an action mode whose choices live in the
 * adapter's own selectedContacts, keyed by row position. reload refills the adapter from
 * queryFilter or the blocked list.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;

import java.util.LinkedHashSet;
import java.util.Set;

import accounts.AccountHolder;
import app.dispatch.ActionDispatcher;
import app.ui.ContactSelectionCallbacks;
import app.ui.StateListener;
import contacts.ContactAdapter;
import org.thoughtcrime.securesms.contacts.NewContactActivity;

/**
 * Contact picker. Arguments: allow_creation (a "new contact" row), hide_special_contacts (no own
 * contact), multi_select (check several, kept in selectedContacts), list_blocked (blocked contacts).
 * A single pick goes to selectionListener, else to a host that is a StateListener.
 */
public class ContactSelectionListFragment extends Fragment implements ContactAdapter.Listener {
    public String queryFilter;
    /**
     * Insertion-ordered contact ids, seeded from preselected_contacts in onCreate and passed to
     * the adapter.
     */
    public final Set<Integer> selectedContacts = new LinkedHashSet<>();
    /**
     * Ids unchecked in multi_select; checking one again removes it from this set.
     */
    public final Set<Integer> deselectedContacts = new LinkedHashSet<>();
    public StateListener selectionListener;
    public ActionMode actionMode;
    private ContactAdapter adapter;
    private View emptyView;
    /**
     * Request code that identifies NewContactActivity's result in onActivityResult.
     */
    private static final int REQUEST_NEW_CONTACT = 7005;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the preselected_contacts argument, nothing starts selected.
        if (getArguments() != null && getArguments().getIntArray("preselected_contacts") != null) {
            for (int id : getArguments().getIntArray("preselected_contacts")) selectedContacts.add(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_selection_list_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.contact_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactAdapter(AccountHolder.getContext(requireContext()), selectedContacts, arg("multi_select"), this);
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.contact_list_empty);
        // Filled as soon as the adapter exists; queryFilter may still be null here.
        reload();
        return view;
    }

    private boolean arg(String key) {
        return getArguments() != null && getArguments().getBoolean(key);
    }

    /** Lists the contacts matching queryFilter again. */
    public void reload() {
        // Calls before onCreateView has made the adapter do nothing.
        if (adapter == null) return;
        DcContext dcContext = AccountHolder.getContext(requireContext());
        // The blocked list ignores queryFilter. Otherwise DC_GCL_ADD_SELF adds the own contact
        // unless hide_special_contacts is set.
        int[] ids = isBlockedList() ? dcContext.getBlockedContacts()
                : dcContext.getContacts(arg("hide_special_contacts") ? 0 : DcContext.DC_GCL_ADD_SELF, queryFilter);
        // Offers the new-contact row only when allow_creation is set and this is not the blocked
        // list.
        adapter.setContacts(ids, arg("allow_creation") && !isBlockedList());
        // Counts the adapter's items, so a shown new-contact row keeps the empty view hidden.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Outside multi_select, a long press starts the contact list's action mode (ActionDispatcher type 22). */
    @Override
    public boolean onContactLongClicked(int position, int contactId) {
        // Long presses on ids of 0 or below, or in multi_select, return false and are left
        // unhandled.
        if (contactId <= 0 || arg("multi_select")) return false;
        toggle(position, contactId);
        return true;
    }

    /** Adds or drops the row in the action-mode selection; the mode ends when nothing stays selected. */
    private void toggle(int position, int contactId) {
        SparseIntArray selected = adapter.selectedContacts;
        // The action-mode selection is keyed by row position, with the contact id as the value.
        if (selected.indexOfKey(position) >= 0) selected.delete(position);
        else selected.put(position, contactId);
        adapter.notifyDataSetChanged();
        // The first toggle starts the mode; later toggles end it when nothing is left or refresh
        // the count in the title.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(new ActionDispatcher(this, 22));
        } else if (selected.size() == 0) {
            actionMode.finish();
        } else {
            updateTitle(actionMode);
        }
    }

    @Override
    public void onContactClicked(int contactId) {
        if (actionMode != null && contactId > 0) {
            // In action mode a tap toggles every row whose item has the tapped id, found by
            // scanning all adapter items.
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).id == contactId) toggle(i, contactId);
            }
        } else if (contactId == ContactAdapter.NEW_CONTACT) {
            // Opens contact creation with the current query prefilled as the address.
            startActivityForResult(new Intent(requireContext(), NewContactActivity.class).putExtra("addr", queryFilter), REQUEST_NEW_CONTACT);
        } else if (arg("multi_select")) {
            // remove returns false when the id wasn't selected; the id is then added and dropped
            // from deselectedContacts. Otherwise it is recorded as deselected. For example,
            // tapping a preselected id 5 moves it from selectedContacts to deselectedContacts.
            if (!selectedContacts.remove(contactId)) {
                selectedContacts.add(contactId);
                deselectedContacts.remove(contactId);
            } else {
                deselectedContacts.add(contactId);
            }
            adapter.notifyDataSetChanged();
        } else if (selectionListener != null) {
            selectionListener.onStateChanged(contactId);
        } else if (getActivity() instanceof StateListener) {
            ((StateListener) getActivity()).onStateChanged(contactId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the new-contact screen go to ContactSelectionCallbacks, wrapped as an
        // ActivityResult.
        if (requestCode == REQUEST_NEW_CONTACT) new ContactSelectionCallbacks(this).onActivityResult(new ActivityResult(resultCode, data));
    }

    public ContactAdapter getContactAdapter() {
        return adapter;
    }

    public boolean isBlockedList() {
        return arg("list_blocked");
    }

    /** The action mode's title is the number of selected rows. */
    public void updateTitle(ActionMode mode) {
        // For example, three selected rows give the title "3".
        mode.setTitle(String.valueOf(adapter.selectedContacts.size()));
    }
}
