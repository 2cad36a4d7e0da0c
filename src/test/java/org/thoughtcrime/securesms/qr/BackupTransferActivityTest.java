/*
 * Tests the backup transfer screen opened from settings, using two accounts in one app. The first
 * account offers its backup as a QR code. A second, newly added account receives it when the
 * scanned text is passed to the chat list. The QR bitmap is decoded with ZXing and must equal the
 * fragment's backupQr text. openTransfer fills the shared sending and fragment fields, so each
 * test calls it before reading them, and each test tears down the activity controller at its end.
 */
package org.thoughtcrime.securesms.qr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import accounts.AccountHolder;
import app.qr.BackupTransferFragment;
import app.ui.TestAccounts;
import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

import static app.ui.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transfer screen (Settings, second device) shows the backup as a QR code that another device scans to receive the account. */
@RunWith(RobolectricTestRunner.class)
public class BackupTransferActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /**
   * Shared by the helpers and the tests. sending and fragment stay null until openTransfer has
   * run.
   */
  Context app = RuntimeEnvironment.getApplication();
  ActivityController<BackupTransferActivity> sending;
  BackupTransferFragment fragment;

  /** Opens the transfer screen from the settings (second device) and waits for its QR code. */
  void openTransfer() throws Exception {
    Activity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    settings.findViewById(R.id.pref_backup_transfer).performClick();
    Intent open = shadowOf(settings).getNextStartedActivity();
    assertEquals(BackupTransferActivity.class.getName(), open.getComponent().getClassName());
    sending = Robolectric.buildActivity(BackupTransferActivity.class, open).setup();
    fragment = (BackupTransferFragment) sending.get().getSupportFragmentManager().findFragmentById(R.id.backup_transfer_container);
    // The tests read the QR image right after this returns, so it waits until the image view is
    // visible.
    waitFor(() -> fragment.qrImage.getVisibility() == View.VISIBLE);
  }

  static AlertDialog latest() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  static String message() {
    TextView view = latest().findViewById(android.R.id.message);
    // Returns an empty string instead of null when the latest dialog has no message view, so a
    // polling comparison does not throw while such a dialog is on top.
    return view == null ? "" : view.getText().toString();
  }

  /** The list of another account gets the scanned code and confirms it. */
  static void scanned(ConversationListActivity list, String qr) {
    // Delivers the scan result by hand under request code 7003 with the text in SCAN_RESULT, then
    // confirms the dialog the list shows for it.
    list.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void showsAScannableCodeThatAnotherDeviceReceives() throws Exception {
    DcAccounts accounts = AccountHolder.getAccounts(app);
    DcContext alice = TestAccounts.configure(AccountHolder.getContext(app), "alice@mail.example");
    alice.createChatByContactId(alice.createContact("bob@mail.example", "Bob"));
    alice.createChatByContactId(alice.createContact("carol@mail.example", "Carol"));
    openTransfer();
    Bitmap bitmap = ((BitmapDrawable) fragment.qrImage.getDrawable()).getBitmap();
    // The bitmap is read as 1024 x 1024 pixels, so the image must be at least that large.
    // RGBLuminanceSource and HybridBinarizer turn the ARGB pixels into the binary image that
    // QRCodeReader decodes.
    int[] pixels = new int[1024 * 1024];
    bitmap.getPixels(pixels, 0, 1024, 0, 0, 1024, 1024);
    String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(1024, 1024, pixels)))).getText();
    assertEquals(fragment.backupQr, qr);
    shadowOf(sending.get()).clickMenuItem(R.id.copy_backup_code);
    assertEquals(qr, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());

    // Adds and configures a second account before the chat list is built, and that account is the
    // one that receives the scan.
    TestAccounts.configure(accounts.getAccount(accounts.addAccount()), "dave@mail.example");
    ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    scanned(list, qr);
    waitFor(() -> "alice@mail.example".equals(AccountHolder.getContext(app).getConfig("configured_addr")));
    // The receiving account holds the two chats created before the transfer started.
    assertEquals(2, AccountHolder.getContext(app).getChatlist(0, null, 0).getCnt());
    waitFor(() -> sending.get().transferState == BackupTransferActivity.STATE_DONE);
    assertEquals(app.getString(R.string.done) + " \ud83d\ude00", fragment.statusText.getText().toString());

    // The number of accounts before the second scan; a refused offer must leave it unchanged.
    int count = accounts.getAll().length;
    scanned(list, qr); // used up: the offer is gone and no account is added
    waitFor(() -> message().equals("The backup is not offered any more."));
    assertEquals(count, accounts.getAll().length);
    // Runs the sender's remaining lifecycle before the test ends.
    sending.pause().stop().destroy();
  }

  @Test
  public void aCancelledTransferShowsItsErrorAndLeaves() throws Exception {
    DcContext alice = TestAccounts.configure(AccountHolder.getContext(app), "alice@mail.example");
    openTransfer();
    // Stopping the sender's ongoing process aborts the offer. The screen is expected to switch to
    // its error state and show a dialog.
    alice.stopOngoingProcess();
    waitFor(() -> sending.get().transferState == BackupTransferActivity.STATE_ERROR && latest().isShowing());
    assertEquals("Sending Error", message());
    // Confirming the error dialog finishes the screen.
    latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(sending.get().isFinishing());
    sending.pause().stop().destroy();
  }
}
