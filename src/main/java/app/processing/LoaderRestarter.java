package app.processing;

import org.thoughtcrime.securesms.ContactSelectionListFragment;

/** Reloads a contact list after its filter or contents changed. */
public final class LoaderRestarter {
    private static final LoaderRestarter INSTANCE = new LoaderRestarter();

    public static LoaderRestarter of(ContactSelectionListFragment owner) {
        return INSTANCE;
    }

    public void restart(ContactSelectionListFragment list) {
        list.reload();
    }
}
