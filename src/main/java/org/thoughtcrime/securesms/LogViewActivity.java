/*
 * Shows the chat core's info text followed by this process's logcat dump, built on a background
 * thread and set on the main thread. Copy and share both take whatever the text view holds at the
 * moment of the tap, so using them before loading ends sends only what is shown then.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.ui.BaseActivity;

/** The chat core's info and this process's log, to copy or share. */
public class LogViewActivity extends BaseActivity {
    private TextView logView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_view_activity);
        logView = findViewById(R.id.log_text);
        findViewById(R.id.log_back).setOnClickListener(v -> finish());
        findViewById(R.id.log_copy).setOnClickListener(v -> {
            ActivityChecks.copyToClipboard(this, logView.getText().toString());
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.log_share).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, logView.getText().toString()), null)));
        ActivityChecks.execute(() -> {
            String text = AccountHolder.getContext(this).getInfo() + "\n\n" + readLog();
            ActivityChecks.runOnMain(() -> logView.setText(text));
        });
    }

    private static String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            // -d dumps the current buffer and exits, --pid keeps only this app's process, and
            // threadtime prefixes each line with date, time and thread ids.
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "threadtime", "--pid=" + android.os.Process.myPid()});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) log.append(line).append('\n');
            }
        } catch (Exception e) {
            // On failure the exception text is appended after any lines already read, so the
            // screen still shows why the log is short.
            log.append(e);
        }
        return log.toString();
    }
}
