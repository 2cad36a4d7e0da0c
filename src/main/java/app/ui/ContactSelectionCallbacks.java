/*
 * Feeds search text and the result of a contact-creation screen into a
 * ContactSelectionListFragment, updating its query filter or selected set, then restarting its
 * loader so the list rebuilds from that state.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.processing.LoaderRestarter;
import app.search.SearchTextListener;
import org.thoughtcrime.securesms.ContactSelectionListFragment;

public final class ContactSelectionCallbacks implements SearchTextListener, androidx.activity.result.ActivityResultCallback {

    public final ContactSelectionListFragment fragment;

    public ContactSelectionCallbacks(ContactSelectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchTextChanged(String query) {
        // Set before the restart so the reloaded list reads the new query.
        fragment.queryFilter = query;
        LoaderRestarter.of(fragment).restart(fragment);
    }

    @Override
    public void onActivityResult(Object result) {
        // Assumes the launcher delivers an ActivityResult; a result that is not OK or has no data
        // changes nothing and skips the reload.
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        int resultCode = activityResult.getResultCode();
        android.content.Intent data = activityResult.getData();

        // Contact id 0 adds nothing, but the list still reloads. The new
        // id is removed from deselectedContacts so it is not in both sets.
        if (resultCode == Activity.RESULT_OK && data != null) {
            int newContactId = data.getIntExtra("contact_id", 0);
            if (newContactId != 0) {
                fragment.selectedContacts.add(newContactId);
                fragment.deselectedContacts.remove(newContactId);
            }
            LoaderRestarter.of(fragment).restart(fragment);
        }
    }
}
