/*
 * Lets the user pick one contact from a list that may also create new contacts, with the filter
 * toolbar narrowing that list. The pick arrives in onStateChanged, where the contact's one-to-one
 * chat is looked up or created. A pending share is then forwarded to that chat, otherwise the chat
 * opens, and in both cases this screen closes.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.os.Bundle;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.backup.MailUtils;
import app.ui.BaseActivity;
import app.ui.ContactSelectionCallbacks;
import app.ui.StateListener;
import org.thoughtcrime.securesms.components.ContactFilterToolbar;

/** Pick a contact (or add one) to open the chat with it; a pending share goes to that chat. */
public class NewConversationActivity extends BaseActivity implements StateListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_conversation_activity);
        findViewById(R.id.new_conversation_close).setOnClickListener(v -> finish());
        findViewById(R.id.new_conversation_group).setOnClickListener(v -> startActivity(new Intent(this, GroupCreateActivity.class)));
        ContactSelectionListFragment list = (ContactSelectionListFragment) getSupportFragmentManager().findFragmentById(R.id.new_conversation_list);
        // The list is created only on first launch; after recreation the restored fragment is
        // reused.
        if (list == null) {
            list = new ContactSelectionListFragment();
            Bundle args = new Bundle();
            args.putBoolean("allow_creation", true);
            list.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.new_conversation_list, list).commitNow();
        }
        ((ContactFilterToolbar) findViewById(R.id.new_conversation_filter)).setOnFilterChangedListener(new ContactSelectionCallbacks(list));
    }

    @Override
    public void onStateChanged(int contactId) {
        // Contact 0 means no selection and is ignored; if both lookup and creation give chat 0,
        // the screen stays open and nothing happens.
        if (contactId == 0) return;
        DcContext dcContext = AccountHolder.getContext(this);
        int chatId = dcContext.getChatIdByContactId(contactId);
        if (chatId == 0) chatId = dcContext.createChatByContactId(contactId);
        if (chatId == 0) return;
        if (MailUtils.isSharingIntent(this)) {
            // The share target is passed as an array of Long chat ids.
            MailUtils.forwardOrShare(this, new Long[] {(long) chatId});
        } else {
            startActivity(new Intent(this, ConversationActivity.class).putExtra("chat_id", chatId));
        }
        finish();
    }
}
