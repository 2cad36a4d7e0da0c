/*
 * onCreate switches to edit mode when an addr extra is given: it locks the address field and fills
 * all four fields from the transport whose address matches without regard to case. save gathers
 * the fields into an EnteredLoginParam and shows a cancelable progress dialog whose cancel sets
 * cancelled. It then starts capturing events before handing the param to a DispatchTask through
 * ActivityChecks.execute. validate is a standalone check that needs both addresses to pass
 * mayBeValidAddr before it looks for duplicates.
 */
package org.thoughtcrime.securesms.relay;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.types.EnteredLoginParam;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.tasks.DispatchTask;
import app.ui.BaseActivity;

/** Adds a relay (mail transport) or edits the one named by extra addr; saving goes on to the conversation list (DispatchTask kind 2). */
public class EditRelayActivity extends BaseActivity {
    public Rpc rpc;
    public int accountId;
    public ProgressDialog progressDialog;
    public boolean fromWelcome;
    public boolean cancelled;
    private String editedAddr;
    private EditText addrInput;
    private EditText passwordInput;
    private EditText imapInput;
    private EditText smtpInput;

    /** Why a new relay with this address cannot be added (invalid, or already a relay), or null. */
    public static String validate(DcContext dcContext, String addr, String candidate) {
        // Both the address and the candidate must pass. If either fails, the invalid-address
        // message is returned before any duplicate check runs.
        if (!dcContext.mayBeValidAddr(addr) || !dcContext.mayBeValidAddr(candidate)) {
            return ApplicationContext.checkInstance().getString(R.string.verification_invalid_email);
        }
        for (EnteredLoginParam existing : dcContext.listTransports()) {
            if (existing.addr.equalsIgnoreCase(candidate)) return ApplicationContext.checkInstance().getString(R.string.relay_exists, candidate);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_relay_activity);
        rpc = AccountHolder.getRpc(this);
        DcContext dcContext = AccountHolder.getContext(this);
        accountId = dcContext.getAccountId();
        fromWelcome = getIntent().getBooleanExtra("from_welcome", false);
        editedAddr = getIntent().getStringExtra("addr");
        addrInput = findViewById(R.id.relay_addr);
        passwordInput = findViewById(R.id.relay_password);
        imapInput = findViewById(R.id.relay_imap_server);
        smtpInput = findViewById(R.id.relay_smtp_server);
        if (editedAddr != null) {
            ((TextView) findViewById(R.id.relay_title)).setText(R.string.relay_edit);
            addrInput.setEnabled(false);
            // If several transports match, the last one's values stay. If none match, the fields
            // remain empty while the address field is still locked.
            for (EnteredLoginParam param : dcContext.listTransports()) {
                if (param.addr.equalsIgnoreCase(editedAddr)) {
                    addrInput.setText(param.addr);
                    passwordInput.setText(param.password);
                    imapInput.setText(param.imapServer);
                    smtpInput.setText(param.smtpServer);
                }
            }
        }
        findViewById(R.id.relay_close).setOnClickListener(v -> finish());
        findViewById(R.id.relay_save).setOnClickListener(v -> save());
    }

    private void save() {
        EnteredLoginParam param = new EnteredLoginParam();
        param.addr = addrInput.getText().toString().trim();
        // The password is kept exactly as typed, without trimming, unlike the address and the
        // server fields.
        param.password = passwordInput.getText().toString();
        // An empty server field becomes null rather than an empty string.
        param.imapServer = TextUtils.isEmpty(imapInput.getText()) ? null : imapInput.getText().toString().trim();
        param.smtpServer = TextUtils.isEmpty(smtpInput.getText()) ? null : smtpInput.getText().toString().trim();
        // Reset before each save so that a cancel from an earlier attempt does not carry over.
        cancelled = false;
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true, dialog -> cancelled = true);
        // Capture begins before the task is handed off, so it is already active when the task
        // starts.
        AccountHolder.getEventCenter(this).beginCapture();
        // The address argument is set only for a new relay; when editing, it is null.
        ActivityChecks.execute(new DispatchTask(this, editedAddr == null ? param.addr : null, param, 2));
    }
}
