package contactlist;

import androidx.recyclerview.widget.RecyclerView;

import org.thoughtcrime.securesms.contacts.ContactSelectionListItem;

import contacts.ContactAdapter;

/** Holder of a contact row; its tap goes to ClickDispatcher kind 17, which toggles it while a selection exists. */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    public final ContactAdapter adapter;
    public int contactId;

    public ContactViewHolder(ContactSelectionListItem itemView, ContactAdapter adapter, ContactClickListener listener) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(new ui.click.ClickDispatcher(17, this, listener));
    }

    /** The adapter this row is bound to. */
    public RecyclerView.Adapter<?> getBindingAdapter() {
        return adapter;
    }

    /** Adds this row to the selection, or removes it. */
    public void toggleSelection() {
        int position = getAdapterPosition();
        int index = adapter.selectedContacts.indexOfKey(position);
        if (index >= 0) {
            adapter.selectedContacts.removeAt(index);
        } else {
            adapter.selectedContacts.put(position, contactId);
        }
        adapter.notifyItemChanged(position);
    }
}
