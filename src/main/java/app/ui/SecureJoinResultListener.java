/*
 * Handles two activity results for QR-based joins, chosen by kind. Kind 0 takes a scanner result
 * and starts handling its text. Any other value resumes the pending QR after a follow-up activity
 * returns OK. The scanned text is kept in the activity's pendingQrData between the two steps and
 * cleared once resumed.
 */
package app.ui;

import android.app.Activity;

import chat.delta.rpc.types.SecurejoinSource;
import chat.delta.rpc.types.SecurejoinUiPath;

import org.thoughtcrime.securesms.ConversationListActivity;

import app.tasks.QrCodeHandler;

public final class SecureJoinResultListener implements androidx.activity.result.ActivityResultCallback {
  public final int kind;
  public final ConversationListActivity activity;
  public SecureJoinResultListener(final ConversationListActivity activity, final int kind) {
    this.kind = kind;
    this.activity = activity;
  }
  @Override
  public final void onActivityResult(Object obj) {
    final androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
    switch (kind) {
      case 0: {
        final int resultCode = result.getResultCode();
        // Cancelled scans are ignored.
        if (resultCode == Activity.RESULT_OK) {
          activity.pendingQrData = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(resultCode, result.getData()).getContents();
          QrCodeHandler qrHandler = new QrCodeHandler(activity);
          qrHandler.fromScanner = true;
          qrHandler.handleQr(activity.pendingQrData, SecurejoinSource.Scan, SecurejoinUiPath.QrIcon, activity.secureJoinLauncher);
        }
        return;
      }
      default: {
        // Nothing resumes unless the result is OK and QR text is still pending; a cancelled
        // result, for example, leaves pendingQrData in place.
        if (result.getResultCode() != Activity.RESULT_OK || activity.pendingQrData == null) {
          return;
        }
        new QrCodeHandler(activity).resumeQr(activity.pendingQrData);
        activity.pendingQrData = null;
        return;
      }
    }
  }
}
