package org.thoughtcrime.securesms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import accounts.AccountHolder;
import app.ui.GalleryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E3: gallery selection and its message actions: details, show in chat, share, select all, delete for me and for everyone. */
@RunWith(RobolectricTestRunner.class)
public class AllMediaActivityTest {
  private static void act(GalleryFragment gallery, int itemId) {
    Menu menu = gallery.actionMode.getMenu();
    assertTrue(((MenuBuilder) menu).performItemAction(menu.findItem(itemId), 0));
    ShadowLooper.idleMainLooper();
  }

  /** The thumbnail at a position, after the grid laid out its changes. */
  private static android.view.View cell(RecyclerView grid, int position) {
    grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 1080, 1600);
    return grid.findViewHolderForAdapterPosition(position).itemView;
  }

  private static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void waitDeleted(DcContext dc, int msgId) throws InterruptedException {
    for (int i = 0; i < 250 && dc.getMsg(msgId).getId() != 0; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertEquals(0, dc.getMsg(msgId).getId());
  }

  @Test
  public void selectionActsOnMessages() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    DcContext dc = AccountHolder.getContext(app);
    DcAccounts accounts = AccountHolder.getAccounts(app);
    DcContext bob = accounts.getAccount(accounts.addAccount());
    accounts.selectAccount(dc.getAccountId());
    bob.setConfig("addr", "bob@mail.example");
    bob.setConfig("mail_pw", "bob-pass-1");
    bob.configure();
    for (int i = 0; i < 250 && bob.isConfigured() != 1; i++) Thread.sleep(20);
    int chat = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    assertTrue(dc.getChat(chat).isEncrypted());
    int first = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "first.png", 1);
    int second = MediaPreviewActivityTest.send(dc, chat, DcMsg.DC_MSG_IMAGE, "second.png", 2);

    AllMediaActivity activity = Robolectric.buildActivity(AllMediaActivity.class, new Intent().putExtra("chat_id", chat)).setup().get();
    RecyclerView grid = MediaPreviewActivityTest.grid(activity);
    GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.all_media_gallery);

    assertTrue(cell(grid, 0).performLongClick());
    assertEquals("1", gallery.actionMode.getTitle().toString());
    cell(grid, 1).performClick();
    assertEquals("2", gallery.actionMode.getTitle().toString());
    assertFalse("details need a single message", gallery.actionMode.getMenu().findItem(R.id.details).isVisible());
    cell(grid, 1).performClick();

    act(gallery, R.id.details);
    assertEquals(dc.getMsgInfo(first), ((TextView) dialog().findViewById(R.id.message_details_text)).getText().toString());
    assertNull("details close the selection", gallery.actionMode);
    dialog().dismiss();

    cell(grid, 1).performLongClick();
    act(gallery, R.id.show_in_chat);
    Intent inChat = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), inChat.getComponent().getClassName());
    assertEquals(chat, inChat.getIntExtra("chat_id", 0));
    act(gallery, R.id.share);
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    act(gallery, R.id.menu_select_all);
    assertEquals("2", gallery.actionMode.getTitle().toString());
    cell(grid, 1).performClick();

    act(gallery, R.id.delete);
    dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("cancel deletes nothing", first, dc.getMsg(first).getId());
    cell(grid, 0).performLongClick();
    act(gallery, R.id.delete);
    assertEquals(activity.getString(R.string.delete_for_me), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitDeleted(dc, first);
    assertEquals(second, dc.getMsg(second).getId());

    cell(grid, 1).performLongClick();
    act(gallery, R.id.delete);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitDeleted(dc, second);
  }
}
