package org.thoughtcrime.securesms.qr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;

import accounts.AccountHolder;
import app.qr.BackupTransferFragment;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1: the transfer screen shows the backup as a QR code that another device scans to receive the account. */
@RunWith(RobolectricTestRunner.class)
public class BackupTransferActivityTest {
  Context app = RuntimeEnvironment.getApplication();

  static DcContext configure(DcContext dc, String addr) throws InterruptedException {
    dc.setConfig("addr", addr);
    dc.setConfig("mail_pw", "secret-pass");
    dc.configure();
    waitFor(() -> dc.isConfigured() == 1);
    return dc;
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; !done.getAsBoolean(); i++) {
      assertTrue("timed out", i < 500);
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }

  static BackupTransferFragment fragment(Activity activity) {
    return (BackupTransferFragment) ((BackupTransferActivity) activity).getSupportFragmentManager()
        .findFragmentById(R.id.backup_transfer_container);
  }

  static String scan(Bitmap bitmap) throws Exception {
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
  }

  static AlertDialog latest() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  static String message() {
    TextView view = latest().findViewById(android.R.id.message);
    return view == null ? "" : view.getText().toString();
  }

  @Test
  public void showsAScannableCodeThatAnotherDeviceReceives() throws Exception {
    DcAccounts accounts = AccountHolder.getAccounts(app);
    DcContext alice = configure(AccountHolder.getContext(app), "alice@mail.example");
    alice.createChatByContactId(alice.createContact("bob@mail.example", "Bob"));
    alice.createChatByContactId(alice.createContact("carol@mail.example", "Carol"));

    ActivityController<BackupTransferActivity> sending = Robolectric.buildActivity(BackupTransferActivity.class).setup();
    BackupTransferFragment fragment = fragment(sending.get());
    waitFor(() -> fragment.qrImage.getVisibility() == View.VISIBLE);
    String qr = scan(((BitmapDrawable) fragment.qrImage.getDrawable()).getBitmap());
    assertEquals(fragment.backupQr, qr);
    shadowOf(sending.get()).clickMenuItem(R.id.copy_backup_code);
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(qr, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());

    // the new device: another account's list scans the code
    configure(accounts.getAccount(accounts.addAccount()), "dave@mail.example");
    ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    list.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> "alice@mail.example".equals(AccountHolder.getContext(app).getConfig("configured_addr")));
    DcContext received = AccountHolder.getContext(app);
    assertEquals(2, received.getChatlist(0, null, 0).getCnt());
    waitFor(() -> sending.get().transferState == BackupTransferActivity.STATE_DONE);
    assertEquals(app.getString(R.string.done) + " \ud83d\ude00", fragment.statusText.getText().toString());

    // scanning the used code again: the offer is gone, and no account is added
    int count = accounts.getAll().length;
    list.onActivityResult(7003, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> message().equals("The backup is not offered any more."));
    assertEquals(count, accounts.getAll().length);
    sending.pause().stop().destroy();
  }

  @Test
  public void aCancelledTransferShowsItsErrorAndLeaves() throws Exception {
    DcContext alice = configure(AccountHolder.getContext(app), "alice@mail.example");
    ActivityController<BackupTransferActivity> sending = Robolectric.buildActivity(BackupTransferActivity.class).setup();
    BackupTransferFragment fragment = fragment(sending.get());
    waitFor(() -> fragment.qrImage.getVisibility() == View.VISIBLE);
    alice.stopOngoingProcess();
    waitFor(() -> sending.get().transferState == BackupTransferActivity.STATE_ERROR);
    waitFor(() -> latest().isShowing());
    assertEquals("Sending Error", message());
    latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(sending.get().isFinishing());
    sending.pause().stop().destroy();
  }
}
