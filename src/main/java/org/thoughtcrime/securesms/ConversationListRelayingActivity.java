package org.thoughtcrime.securesms;

import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** The conversation list opened to pick the chat for a share or forward; only the newest one stays open. */
public class ConversationListRelayingActivity extends ConversationListActivity {
    public static Reference<ConversationListRelayingActivity> activityRef;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        if (activityRef != null && activityRef.get() != null && activityRef.get() != this) activityRef.get().finish();
        activityRef = new WeakReference<>(this);
        super.setupContent(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (activityRef != null && activityRef.get() == this) activityRef = null;
        super.onDestroy();
    }
}
