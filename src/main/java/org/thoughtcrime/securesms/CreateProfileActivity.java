/*
 * Shows and edits the user's own profile. onCreate fills the name and key views from the core
 * context and draws the QR card. Every button goes to a CreateProfileClickListener whose kind is
 * the button's index in the buttons array. Results return through onActivityResult: a confirmed
 * delete calls the server off the main thread, a picked image goes to ProfileDialogAction, and a
 * scanned code is checked by the core and then either joined or shown as text.
 */
package org.thoughtcrime.securesms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcLot;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.qr.QrRenderer;
import app.ui.AccountServerResult;
import app.ui.BaseActivity;
import app.ui.ClickDispatcher;
import app.ui.CreateProfileClickListener;
import app.ui.LogoutResult;
import app.ui.MultiTaskRunnable;
import app.ui.ServerApi;

/** The user's own profile: name, account key with its QR card (styles, save, scan), key change, sign-out and deletion on the server. */
public class CreateProfileActivity extends BaseActivity {
    /**
     * The codes let onActivityResult tell the scan, delete-confirmation and avatar flows apart.
     */
    private static final int REQUEST_SCAN = 49374;
    private static final int REQUEST_CONFIRM_DELETE = 7412;
    public TextView keyView;
    public TextView nameView;
    public EditText nameInput;
    public ImageView qrImage;
    public int qrStyle;
    public ActivityResultLauncher<Intent> scanLauncher;
    private DcContext dcContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_profile_activity);
        dcContext = AccountHolder.getContext(this);
        keyView = findViewById(R.id.profile_key);
        nameView = findViewById(R.id.profile_name);
        nameInput = findViewById(R.id.profile_name_input);
        qrImage = findViewById(R.id.profile_qr);
        scanLauncher = new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input) {
                startActivityForResult(input, REQUEST_SCAN);
            }
        };
        // Each listener's kind is the button's index here, from copy_key as 0 to profile_done as
        // 11, so reordering the array changes what each button does.
        int[] buttons = {R.id.copy_key, R.id.delete_account, R.id.sign_out, R.id.change_key, R.id.scan_qr, R.id.qr_style,
                R.id.save_qr, R.id.profile_avatar, R.id.manage_email, R.id.profile_back, R.id.save_name, R.id.profile_done};
        for (int i = 0; i < buttons.length; i++) findViewById(buttons[i]).setOnClickListener(new CreateProfileClickListener(this, i));
        nameView.setOnClickListener(v -> editName());
        String name = dcContext.getConfig("displayname");
        nameView.setText(name);
        nameInput.setText(name);
        keyView.setText(getKeyText());
        refreshQr();
    }

    /** The text the profile QR carries: the account's contact-verification code. */
    public String getKeyText() {
        String qr = dcContext.getSecurejoinQr(0);
        // A null code becomes empty, so refreshQr can test for no code with isEmpty.
        return qr == null ? "" : qr;
    }

    /** Redraws the QR card in the stored style. */
    public void refreshQr() {
        // The stored style is wrapped into range: with a count of 4, a stored 6 gives style 2.
        qrStyle = PreferenceManager.getDefaultSharedPreferences(this).getInt("aa_qr_style", 0) % QrRenderer.THEME_COUNT;
        String avatarFile = dcContext.getConfig("selfavatar");
        // An empty avatar path gives no image, and renderQr receives null.
        Bitmap avatar = TextUtils.isEmpty(avatarFile) ? null : BitmapFactory.decodeFile(avatarFile);
        String text = getKeyText();
        // Without a code the image is cleared rather than drawn.
        qrImage.setImageBitmap(text.isEmpty() ? null : QrRenderer.renderQr(this, text, 512, qrStyle, avatar));
    }

    private void editName() {
        EditText input = new EditText(this);
        input.setText(nameView.getText());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_edit_name).setView(input)
                .setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).show();
        // The listener is set after show() because the button only exists then; replacing the
        // default handler keeps the dialog from closing by itself and leaves that to
        // ClickDispatcher kind 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, input, dialog, 2));
    }

    /** Saves the shown name and closes. */
    public void submit() {
        // Reads the shown name, not the input field, and trims it; a blank name keeps the screen
        // open and shows a hint.
        String name = nameView.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.create_profile_name_required, Toast.LENGTH_LONG).show();
            return;
        }
        dcContext.setConfig("displayname", name);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for all three flows.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CONFIRM_DELETE) {
            deleteOnServer();
        } else if (requestCode == app.ui.ProfileDialogAction.REQUEST_AVATAR && data != null && data.getData() != null) {
            app.ui.ProfileDialogAction.onPicked(this, data.getData());
        } else if (requestCode == REQUEST_SCAN && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            onScanned(data.getStringExtra("SCAN_RESULT"));
        }
    }

    private void onScanned(String text) {
        DcLot lot = dcContext.checkQr(text);
        // Only verify-contact and plain address codes start a join, and a returned chat id of 0
        // opens nothing; any other code is shown as raw text.
        if (lot.getState() == DcContext.DC_QR_ASK_VERIFYCONTACT || lot.getState() == DcContext.DC_QR_ADDR) {
            int chatId = dcContext.joinSecurejoin(text);
            if (chatId != 0) startActivity(new Intent(this, ConversationActivity.class).putExtra("chat_id", chatId));
        } else {
            new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.ok, null).show();
        }
    }

    /** After the device credential confirmed it: asks the server to delete the account, then shows the outcome. */
    private void deleteOnServer() {
        ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
        String addr = dcContext.getConfig("configured_addr");
        ActivityChecks.execute(() -> {
            boolean ok;
            String message;
            // A thrown exception counts as failure and carries its message; an empty server error
            // becomes a null message.
            try {
                AccountServerResult result = ServerApi.requestAccountDeletion(addr);
                ok = result.success;
                message = TextUtils.isEmpty(result.error) ? null : result.error;
            } catch (Exception e) {
                ok = false;
                message = e.getMessage();
            }
            boolean success = ok;
            LogoutResult outcome = new LogoutResult(message);
            // The outcome, the progress dialog and the application context go back to the main
            // thread together.
            ActivityChecks.runOnMain(new MultiTaskRunnable(this, progress, success, getApplicationContext(), outcome));
        });
    }
}
