/*
 * Sorts a code string by the state the chat core reports for it and runs the matching action.
 * Contact, address and proxy codes each act only after the OK button of a confirm dialog. Backup
 * codes first need the device credential. When the keyguard returns a credential intent, it goes
 * out through the caller's launcher, and the caller must later call resumeQr with the same code.
 * Without one, a plain confirm dialog calls resumeQr directly. resumeQr adds and selects a new
 * account, runs the transfer off the main thread, and then returns to the main thread to switch
 * accounts or undo the new one.
 */
package app.tasks;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import chat.delta.rpc.types.SecurejoinSource;
import chat.delta.rpc.types.SecurejoinUiPath;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.media.DispatchTask;
import transfer.BackupTransferController;

/**
 * Acts on a scanned or opened code on the conversation list: a contact or address opens its chat,
 * a proxy is used, a backup of another device is received in a new account (after the device
 * credential, through the launcher, then resumeQr), anything else is shown.
 */
public final class QrCodeHandler {
    public boolean fromScanner;
    private final ConversationListActivity activity;

    public QrCodeHandler(ConversationListActivity activity) {
        this.activity = activity;
    }

    public void handleQr(String qr, SecurejoinSource source, SecurejoinUiPath path, ActivityResultLauncher<Intent> launcher) {
        // A null code does nothing and shows no dialog.
        if (qr == null) return;
        DcContext dcContext = AccountHolder.getContext(activity);
        switch (dcContext.checkQr(qr).getState()) {
            case DcContext.DC_QR_ASK_VERIFYCONTACT:
            case DcContext.DC_QR_ADDR:
                confirm(activity.getString(R.string.qr_start_chat, qr), () -> {
                    // A chat id of 0 means no chat came back, so nothing is opened.
                    int chatId = dcContext.joinSecurejoin(qr);
                    if (chatId != 0) activity.openConversation(chatId, -1);
                });
                break;
            case DcContext.DC_QR_PROXY:
                confirm(activity.getString(R.string.qr_use_proxy, qr), () -> {
                    dcContext.setConfigFromQr(qr);
                    // IO is restarted after the config change so the running connections use the
                    // new proxy.
                    dcContext.restartIo();
                });
                break;
            case DcContext.DC_QR_BACKUP2: {
                KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                Intent credential = keyguard.createConfirmDeviceCredentialIntent(activity.getString(R.string.qr_receive_backup), null);
                // createConfirmDeviceCredentialIntent returns null when no secure lock screen is
                // set up. In that case a plain confirm dialog stands in for the credential check.
                if (credential == null) confirm(activity.getString(R.string.qr_receive_backup), () -> resumeQr(qr));
                else launcher.launch(credential);
                break;
            }
            default:
                // Any other state shows the raw code text with only an OK button.
                new AlertDialog.Builder(activity).setMessage(qr).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /** Goes on with a code kept while the user confirmed: receives the backup into a new account. */
    public void resumeQr(String qr) {
        DcAccounts accounts = AccountHolder.getAccounts(activity);
        int accountId = accounts.addAccount();
        accounts.selectAccount(accountId);
        // The context is fetched after selectAccount, so it belongs to the new, still empty
        // account.
        DcContext dcContext = AccountHolder.getContext(activity);
        // The transfer blocks, so it runs on the executor, and the result is read only after run()
        // returns.
        ActivityChecks.execute(() -> {
            new DispatchTask(-1, new BackupTransferController(AccountHolder.getRpc(activity), dcContext), qr).run();
            boolean ok = dcContext.isConfigured() == 1;
            // Dialogs and the account switch touch the UI, so they are posted back to the main
            // thread.
            ActivityChecks.runOnMain(() -> {
                if (ok) {
                    activity.onAccountSwitched();
                } else {
                    // A failed transfer removes the account added for it, so no unconfigured
                    // account is left behind.
                    accounts.removeAccount(accountId);
                    new AlertDialog.Builder(activity).setMessage(dcContext.getLastError()).setPositiveButton(android.R.string.ok, null).show();
                }
            });
        });
    }

    private void confirm(String message, Runnable action) {
        // Cancel only dismisses the dialog; the action runs solely from the OK button.
        new AlertDialog.Builder(activity).setMessage(message).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> action.run()).show();
    }
}
