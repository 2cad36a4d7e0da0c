package app.ui;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** B6: removing the account in use from the list's "more" menu switches to the other configured one. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAccountTaskTest {
  @Test
  public void removesTheCurrentAccountAndSwitchesToTheOther() throws Exception {
    DcAccounts accounts = AccountHolder.getAccounts(RuntimeEnvironment.getApplication());
    int alice = AAMailEmailManageBindActivityTest.configured("alice@mail.example", "alice-pass").getAccountId();
    accounts.addAccount();
    int bob = AAMailEmailManageBindActivityTest.configured("bob@mail.example", "bob-pass").getAccountId();
    accounts.selectAccount(alice);

    ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    TextView shown = list.findViewById(R.id.conversation_list_account);
    assertEquals("alice@mail.example", shown.getText().toString());
    list.findViewById(R.id.conversation_list_add).performClick();
    list.addMenuPopup.getContentView().findViewById(R.id.add_menu_other).performClick();
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(menu.getListView()).performItemClick(4);
    ShadowLooper.idleMainLooper();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(list.getString(R.string.remove_account_ask, "alice@mail.example"),
        ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    for (int i = 0; i < 250 && list.progressDialog != null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertArrayEquals(new int[] {bob}, accounts.getAll());
    assertEquals(bob, AccountHolder.getContext(list).getAccountId());
    assertEquals("bob@mail.example", shown.getText().toString());
  }
}
