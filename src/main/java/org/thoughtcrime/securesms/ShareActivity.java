package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import accounts.AccountHolder;
import app.device.DeviceManager;

/** Receives shares and hands them to the chat picker as sharing extras; a chat shortcut (acc_id and chat_id, no content) opens its chat. */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int accountId = intent.getIntExtra("acc_id", 0);
        if (accountId != 0 && accountId != AccountHolder.getContext(this).getAccountId()) {
            DeviceManager.switchAccount(this, accountId);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) for (Parcelable stream : streams) uris.add((Uri) stream);
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        int chatId = intent.getIntExtra("chat_id", -1);
        // A home-screen shortcut shares nothing: the chat list opens its chat, behind its app lock.
        boolean shortcut = uris.isEmpty() && text == null && chatId > 0;
        Intent next = shortcut ? new Intent(this, ConversationListActivity.class)
                : new Intent(this, ConversationListRelayingActivity.class).putExtra("is_sharing", true).putParcelableArrayListExtra("shared_uris", uris);
        if (text != null) next.putExtra("draft_text", text.toString());
        if (chatId > 0) next.putExtra("direct_sharing_chat_id", chatId);
        startActivity(next);
        finish();
    }
}
