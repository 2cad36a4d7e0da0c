package org.thoughtcrime.securesms;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import accounts.AccountHolder;
import contacts.ContactAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3: contact selection by long press in the new-conversation list: view profile, select all, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectionListFragmentTest {
  private static View row(RecyclerView list, ContactAdapter adapter, int contactId) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    for (int i = 0; i < adapter.items.size(); i++) {
      if (adapter.items.get(i).id == contactId) return list.findViewHolderForAdapterPosition(i).itemView;
    }
    return null;
  }

  private static void act(ContactSelectionListFragment fragment, int itemId) {
    Menu menu = fragment.actionMode.getMenu();
    ((MenuBuilder) menu).performItemAction(menu.findItem(itemId), 0);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void longPressSelectsContactsForTheirActions() {
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    int bob = dc.createContact("bob@mail.example", "Bob");
    int carol = dc.createContact("carol@mail.example", "Carol");
    int dave = dc.createContact("dave@mail.example", "Dave");

    NewConversationActivity activity = Robolectric.buildActivity(NewConversationActivity.class).setup().get();
    ContactSelectionListFragment fragment = (ContactSelectionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.new_conversation_list);
    ContactAdapter adapter = fragment.getContactAdapter();
    RecyclerView list = fragment.getView().findViewById(R.id.contact_list);

    assertFalse("the new-contact row is not selectable", row(list, adapter, ContactAdapter.NEW_CONTACT).performLongClick());
    assertNull(fragment.actionMode);
    assertTrue(row(list, adapter, bob).performLongClick());
    assertEquals("1", fragment.actionMode.getTitle().toString());
    row(list, adapter, carol).performClick();
    assertEquals("2", fragment.actionMode.getTitle().toString());
    act(fragment, R.id.menu_view_profile);
    assertNull("a profile opens only for one contact", shadowOf(activity).getNextStartedActivity());
    row(list, adapter, carol).performClick();
    act(fragment, R.id.menu_view_profile);
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals(bob, profile.getIntExtra("contact_id", 0));

    act(fragment, R.id.menu_select_all);
    assertEquals(String.valueOf(adapter.selectedContacts.size()), fragment.actionMode.getTitle().toString());
    assertTrue(adapter.selectedContacts.size() >= 3);
    fragment.actionMode.finish();
    assertNull(fragment.actionMode);

    row(list, adapter, dave).performLongClick();
    act(fragment, R.id.delete_chat);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(java.util.Arrays.stream(dc.getContacts(0, null)).anyMatch(id -> id == dave));
    assertNull("the list no longer shows the deleted contact", row(list, adapter, dave));
    assertTrue(java.util.Arrays.stream(dc.getContacts(0, null)).anyMatch(id -> id == bob));
  }
}
