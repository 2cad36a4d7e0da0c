package org.thoughtcrime.securesms.relay;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B8: relays: adding one (an invalid or existing address is refused), choosing the main one, removing one. */
@RunWith(RobolectricTestRunner.class)
public class EditRelayActivityTest {
  static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  static String rows(RelayListActivity list) throws InterruptedException {
    ListView view = list.findViewById(R.id.relay_list);
    ShadowLooper.idleMainLooper();
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.adapter.getCount(); i++) {
      TextView row = (TextView) list.adapter.getView(i, null, view).findViewById(android.R.id.text2);
      out.append(list.adapter.getItem(i).param.addr).append(row.getText().length() > 0 ? "*" : "").append(' ');
    }
    return out.toString().trim();
  }

  /** Saves the form and returns the refusal the screen shows, or null when it went on to the list. */
  static String save(EditRelayActivity edit, String addr, String password) throws InterruptedException {
    ((EditText) edit.findViewById(R.id.relay_addr)).setText(addr);
    ((EditText) edit.findViewById(R.id.relay_password)).setText(password);
    android.app.Dialog before = ShadowDialog.getLatestDialog();
    edit.findViewById(R.id.relay_save).performClick();
    for (int i = 0; i < 250; i++) {
      ShadowLooper.idleMainLooper();
      android.app.Dialog latest = ShadowDialog.getLatestDialog();
      if (latest instanceof AlertDialog && latest != before && latest.isShowing()) {
        TextView message = latest.findViewById(android.R.id.message);
        latest.dismiss();
        return message.getText().toString();
      }
      if (edit.isFinishing()) {
        return null;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no outcome");
  }

  @Test
  public void addsARelayAfterRefusingBadOnesThenSwitchesAndRemoves() throws Exception {
    DcContext dcContext = AAMailEmailManageBindActivityTest.configured("alice@mail.example", "secret-pass");
    RelayListActivity list = Robolectric.buildActivity(RelayListActivity.class).setup().get();
    until(() -> list.adapter.getCount() == 1);
    assertEquals("alice@mail.example*", rows(list));
    list.findViewById(R.id.relay_list_add).performClick();
    Intent add = shadowOf(list).getNextStartedActivity();

    EditRelayActivity edit = Robolectric.buildActivity(EditRelayActivity.class, add).setup().get();
    assertEquals(edit.getString(R.string.verification_invalid_email), save(edit, "bob@mail", "bob-pass"));
    assertEquals(edit.getString(R.string.relay_exists, "ALICE@mail.example"), save(edit, "ALICE@mail.example", "x-pass"));
    assertEquals(null, save(edit, "bob@mail.example", "bob-pass"));
    assertEquals(ConversationListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    assertEquals(2, dcContext.listTransports().size());

    RelayListActivity again = Robolectric.buildActivity(RelayListActivity.class).setup().get();
    until(() -> again.adapter.getCount() == 2);
    assertEquals("alice@mail.example bob@mail.example*", rows(again));
    ListView view = again.findViewById(R.id.relay_list);
    again.adapter.getView(0, null, view).performClick();
    until(() -> "alice@mail.example".equals(again.adapter.selected));
    assertEquals("alice@mail.example", dcContext.getConfig("configured_addr"));

    again.onRelayLongPressed("alice@mail.example");
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(menu.getListView()).performItemClick(1);
    ShadowLooper.idleMainLooper();
    assertEquals(again.getString(R.string.relay_main_cannot_remove), ShadowToast.getTextOfLatestToast());

    again.onRelayLongPressed("bob@mail.example");
    menu = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(menu.getListView()).performItemClick(1);
    ShadowLooper.idleMainLooper();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    until(() -> again.adapter.getCount() == 1);
    assertEquals("alice@mail.example*", rows(again));
  }
}
