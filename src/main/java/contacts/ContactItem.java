package contacts;

/** One row of a contact list: the contact id, or Integer.MIN_VALUE for a row without a contact. */
public final class ContactItem {
    public final int id;

    public ContactItem(int id) {
        this.id = id;
    }
}
