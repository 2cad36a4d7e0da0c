/*
 * Collects a name and an address for a new contact, pre-filling the address from an addr extra.
 * Saving checks the trimmed address with the chat core and creates the contact. A caller that
 * started the screen for a result gets the id back. Otherwise a chat with the contact is created
 * and opened by chat_id. A failure shows a toast and keeps the screen open.
 */
package org.thoughtcrime.securesms.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.ui.BaseActivity;

/** Adds a contact by name and address; returns its id as contact_id, or opens its chat when not asked for a result. */
public class NewContactActivity extends BaseActivity {
    private EditText nameInput;
    private EditText addrInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contact_activity);
        nameInput = findViewById(R.id.new_contact_name);
        addrInput = findViewById(R.id.new_contact_addr);
        String addr = getIntent().getStringExtra("addr");
        if (addr != null) addrInput.setText(addr);
        findViewById(R.id.new_contact_close).setOnClickListener(v -> finish());
        findViewById(R.id.new_contact_save).setOnClickListener(v -> save());
    }

    private void save() {
        String addr = addrInput.getText().toString().trim();
        DcContext dcContext = AccountHolder.getContext(this);
        if (!dcContext.mayBeValidAddr(addr)) {
            Toast.makeText(this, R.string.verification_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        int contactId = dcContext.createContact(addr, nameInput.getText().toString().trim());
        // A returned id of 0 counts as failure, and the core's last error is shown for longer.
        if (contactId == 0) {
            Toast.makeText(this, dcContext.getLastError(), Toast.LENGTH_LONG).show();
            return;
        }
        // getCallingActivity is non-null only when the activity was started with
        // startActivityForResult.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("contact_id", contactId));
        } else {
            startActivity(new Intent(this, ConversationActivity.class).putExtra("chat_id", dcContext.createChatByContactId(contactId)));
        }
        finish();
    }
}
