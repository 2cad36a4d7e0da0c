package contactlist;

import org.thoughtcrime.securesms.contacts.ContactSelectionListItem;

/** Told of a tap on a contact row; selecting is true while the list is in selection mode. */
public interface ContactClickListener {
    void onContactClicked(ContactSelectionListItem item, boolean selecting);
}
