/*
 * Tests the relay list and relay editor against the test mail server, and the add dialog of the
 * proxy settings screen. save fills in the editor form and tells a refusal from a success. A
 * refusal is a new alert dialog with a message; a success is the editor finishing. The first relay
 * listed is the configured account's own address. The proxy test types links into the add dialog
 * and reads acceptance from whether the dialog closed.
 */
package org.thoughtcrime.securesms.relay;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.proxy.ProxySettingsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.*;

/** Adding relays (a bad or existing address is refused), the list, removal; proxies from pasted links. */
@RunWith(RobolectricTestRunner.class)
public class EditRelayActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /** Saves the form; the refusal shown, or null once the screen went on. */
  static String save(EditRelayActivity edit, String addr) throws InterruptedException {
    ((EditText) edit.findViewById(R.id.relay_addr)).setText(addr);
    ((EditText) edit.findViewById(R.id.relay_password)).setText("pass-word");
    // Remembers the dialog already on screen, so an earlier refusal is not taken as this save's
    // answer.
    Dialog before = ShadowDialog.getLatestDialog();
    edit.findViewById(R.id.relay_save).performClick();
    until(() -> edit.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
    if (edit.isFinishing()) return null;
    String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    // Dismissed so that the next call starts with no refusal open.
    ShadowDialog.getLatestDialog().dismiss();
    return shown;
  }

  @Test
  public void addsARelayAfterRefusingBadOnesAndRemovesIt() throws Exception {
    DcContext dc = configured("alice@mail.example", "secret-pass");
    RelayListActivity list = Robolectric.buildActivity(RelayListActivity.class).setup().get();
    // The list starts with one relay, the configured account's own address.
    until(() -> list.adapter.getCount() == 1);
    list.findViewById(R.id.relay_list_add).performClick();
    EditRelayActivity edit = Robolectric.buildActivity(EditRelayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    assertEquals(edit.getString(R.string.verification_invalid_email), save(edit, "bob@mail"));
    // An existing address typed in a different case is still refused, and the message repeats the
    // text as typed.
    assertEquals(edit.getString(R.string.relay_exists, "ALICE@mail.example"), save(edit, "ALICE@mail.example"));
    // A valid new address is accepted: the editor finishes and the chat list is started.
    assertNull(save(edit, "bob@mail.example"));
    assertEquals(ConversationListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

    RelayListActivity again = Robolectric.buildActivity(RelayListActivity.class).setup().get();
    until(() -> again.adapter.getCount() == 2);
    // Long-pressing a relay opens a list dialog. Item 1, followed by the confirmation's positive
    // button, removes the relay and leaves only the new one.
    again.onRelayLongPressed("alice@mail.example");
    shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
    ShadowLooper.idleMainLooper();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    until(() -> again.adapter.getCount() == 1);
    assertEquals("bob@mail.example", dc.listTransports().get(0).addr);
  }

  static AlertDialog addProxy(ProxySettingsActivity screen, String link) {
    screen.findViewById(R.id.proxy_add).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(link);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Returned so the caller can use isShowing to see whether the link was refused (the dialog is
    // still open) or accepted.
    return dialog;
  }

  @Test
  public void takesPastedProxyLinksAndRefusesOthers() {
    ProxySettingsActivity screen = Robolectric.buildActivity(ProxySettingsActivity.class).setup().get();
    assertTrue(addProxy(screen, "https://example.org/not-a-proxy").isShowing());
    assertEquals(screen.getString(R.string.proxy_invalid_link), ShadowToast.getTextOfLatestToast());
    assertFalse(addProxy(screen, "socks5://127.0.0.1:1080").isShowing());
    assertFalse(addProxy(screen, "ss://YWVzOnRlc3Q@127.0.0.2:8388").isShowing());
    assertTrue(screen.proxySwitch.isChecked());
    // Accepted proxies are listed with the most recently added first.
    assertEquals("[ss://YWVzOnRlc3Q@127.0.0.2:8388, socks5://127.0.0.1:1080]", screen.proxyAdapter.proxies.toString());
  }
}
