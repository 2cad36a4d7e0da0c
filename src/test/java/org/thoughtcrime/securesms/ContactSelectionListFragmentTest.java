/*
 * Tests multi-selection in the contact list of the new-conversation screen. row maps a contact id
 * to its visible row; the test then long-presses and taps rows and runs the view-profile,
 * select-all and delete actions of the action mode. It checks the title count, the started
 * activities and the contact store.
 */
package org.thoughtcrime.securesms;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.b44t.messenger.DcContext;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import contacts.ContactAdapter;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** Contact selection by long press in the new-conversation list: view profile, select all, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectionListFragmentTest {
  /**
   * Finds the row from the contact's position in the adapter's items, and returns null when the
   * contact is not listed.
   */
  static View row(RecyclerView list, ContactAdapter adapter, int contactId) {
    for (int i = 0; i < adapter.items.size(); i++) {
      if (adapter.items.get(i).id == contactId) return at(list, i);
    }
    return null;
  }

  @Test
  public void longPressSelectsContactsForTheirActions() {
    DcContext dc = dc();
    int bob = dc.createContact("bob@mail.example", "Bob");
    int carol = dc.createContact("carol@mail.example", "Carol");
    int dave = dc.createContact("dave@mail.example", "Dave");
    NewConversationActivity activity = Robolectric.buildActivity(NewConversationActivity.class).setup().get();
    ContactSelectionListFragment fragment = (ContactSelectionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.new_conversation_list);
    ContactAdapter adapter = fragment.getContactAdapter();
    RecyclerView list = fragment.getView().findViewById(R.id.contact_list);

    // The special new-contact entry refuses the long press, so no selection can start from it.
    assertFalse("the new-contact row is not selectable", row(list, adapter, ContactAdapter.NEW_CONTACT).performLongClick());
    assertTrue(row(list, adapter, bob).performLongClick());
    row(list, adapter, carol).performClick();
    assertEquals("2", fragment.actionMode.getTitle().toString());
    act(fragment.actionMode, R.id.menu_view_profile);
    // With two contacts selected view profile starts nothing; after deselecting one it opens that
    // contact's profile.
    assertNull("a profile opens only for one contact", shadowOf(activity).getNextStartedActivity());
    row(list, adapter, carol).performClick();
    act(fragment.actionMode, R.id.menu_view_profile);
    assertEquals(bob, shadowOf(activity).getNextStartedActivity().getIntExtra("contact_id", 0));
    act(fragment.actionMode, R.id.menu_select_all);
    // Select all covers every listed contact, at least the three made here, and the title shows
    // the count.
    assertTrue(adapter.selectedContacts.size() >= 3);
    assertEquals(String.valueOf(adapter.selectedContacts.size()), fragment.actionMode.getTitle().toString());
    fragment.actionMode.finish();

    row(list, adapter, dave).performLongClick();
    act(fragment.actionMode, R.id.delete_chat);
    press(BUTTON_POSITIVE);
    // Confirming the delete removes the contact from the store and its row from the list, while
    // the other contacts stay.
    assertFalse(Arrays.stream(dc.getContacts(0, null)).anyMatch(id -> id == dave));
    assertNull("the list drops the deleted contact", row(list, adapter, dave));
    assertTrue(Arrays.stream(dc.getContacts(0, null)).anyMatch(id -> id == bob));
  }
}
