/*
 * Offers two ways into SecretKeyLoginActivity: an empty form, or one prefilled with the text of an
 * exported key file. A picked file is read fully on a background thread and passed through
 * KeyFileCrypto.decryptKeyFile. The result is handled on the main thread: usable text opens the
 * login, while a null, blank or failed result shows an error toast.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.backup.ActivityChecks;
import app.backup.KeyFileCrypto;
import app.media.Navigator;
import app.ui.BaseActivity;

/** Log in with the account key: paste its text, or open an exported key file; both go on to the secret-key login. */
public class KeyLoginActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks to handle only the key file picker's result.
     */
    private static final int PICK_KEY_FILE = 20575;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_login_activity);
        findViewById(R.id.key_login_close).setOnClickListener(v -> finish());
        findViewById(R.id.key_login_paste).setOnClickListener(v -> openLogin(null));
        findViewById(R.id.key_login_file).setOnClickListener(v -> Navigator.selectFile(this, "*/*", null, PICK_KEY_FILE, null, false));
    }

    /**
     * A null keyText opens the login screen empty; otherwise the text travels as EXTRA_KEY_TEXT,
     * which SecretKeyLoginActivity trims into its key field.
     */
    private void openLogin(String keyText) {
        Intent intent = new Intent(this, SecretKeyLoginActivity.class);
        if (keyText != null) intent.putExtra(SecretKeyLoginActivity.EXTRA_KEY_TEXT, keyText);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_KEY_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        ActivityChecks.execute(() -> {
            String text = null;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KB chunks until read returns -1 (or 0).
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                text = KeyFileCrypto.decryptKeyFile(out.toByteArray());
            } catch (Exception ignored) {
            }
            String keyText = text;
            ActivityChecks.runOnMain(() -> {
                // Any exception above leaves text null, so failure to open, read or decrypt all
                // end in this toast.
                if (keyText == null || keyText.trim().isEmpty()) {
                    Toast.makeText(this, R.string.key_file_unreadable, Toast.LENGTH_LONG).show();
                } else {
                    openLogin(keyText);
                }
            });
        });
    }
}
