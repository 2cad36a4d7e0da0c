/*
 * Backs the rows of a contact picker. setContacts rebuilds the row list from contact ids,
 * optionally putting a new-contact row first, then clears the selection and redraws every row.
 * Each bound row shows either the new-contact label or the contact's name and address, fetched
 * through DcContext. Its checkbox state comes from the preset checked set or from the
 * position-keyed selection. Taps and long presses pass the row's contact id to the Listener, and
 * long presses also pass the position.
 */
package contacts;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.Set;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.contacts.ContactSelectionListItem;

/** Contact rows of a contact picker; items holds the rows' contacts, selectedContacts the action-mode selection (position to id). */
public final class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Row id of the "new contact" entry. */
    public static final int NEW_CONTACT = -1;
    /**
     * Kept exactly as passed to setContacts, without the new-contact row, so when that row is
     * shown an id's index here is one less than its row position.
     */
    public int[] contactIds = new int[0];
    public final ArrayList<ContactItem> items = new ArrayList<>();
    public final SparseIntArray selectedContacts = new SparseIntArray();
    private final DcContext dcContext;
    private final Set<Integer> checked;
    private final boolean multiSelect;
    private final Listener listener;

    public interface Listener {
        void onContactClicked(int contactId);

        /** A long press on a contact's row; true when it was handled. */
        boolean onContactLongClicked(int position, int contactId);
    }

    public ContactAdapter(DcContext dcContext, Set<Integer> checked, boolean multiSelect, Listener listener) {
        this.dcContext = dcContext;
        this.checked = checked;
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    /** Shows these contacts, after a "new contact" row when withCreation is set. */
    public void setContacts(int[] ids, boolean withCreation) {
        contactIds = ids;
        items.clear();
        if (withCreation) items.add(new ContactItem(NEW_CONTACT));
        for (int id : ids) items.add(new ContactItem(id));
        // Selection keys are positions in items, and a new list makes them point at different
        // contacts, so the old selection is dropped.
        selectedContacts.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_selection_list_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int contactId = items.get(position).id;
        ContactSelectionListItem item = (ContactSelectionListItem) holder.itemView;
        // The new-contact row gets no address and, with both flags false, never shows as
        // selectable or checked.
        if (contactId == NEW_CONTACT) {
            item.bind(item.getContext().getString(R.string.new_contact), null, false, false);
        } else {
            DcContact contact = dcContext.getContact(contactId);
            // A contact shows as checked when its id is in the preset checked set or its position
            // is a key in selectedContacts.
            item.bind(contact.getDisplayName(), contact.getAddr(), multiSelect, checked.contains(contactId) || selectedContacts.indexOfKey(position) >= 0);
        }
        item.setOnClickListener(v -> listener.onContactClicked(contactId));
        item.setOnLongClickListener(v -> listener.onContactLongClicked(position, contactId));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
