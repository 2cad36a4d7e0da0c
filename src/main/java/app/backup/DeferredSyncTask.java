package app.backup;

import android.content.Context;

import app.ui.AvatarSelfSync;
import app.ui.ContactSync;

/**
 * Deferred sync work for one account, chosen by kind: 1, 5, 7 and 8 upload the own avatar
 * (AvatarSelfSync.upload), 2, 4 and 6 check it against the server (AvatarSelfSync.check), 13
 * syncs the contact list once a rate-limit backoff has passed, and the two-argument form (kind 0)
 * retries a contact sync that found another one running.
 */
public final class DeferredSyncTask implements Runnable {
    public final int kind;
    public final Context context;
    public final int accountId;

    public DeferredSyncTask(Context context, int accountId, int kind) {
        this.kind = kind;
        this.context = context;
        this.accountId = accountId;
    }

    public DeferredSyncTask(Context context, int accountId) {
        this(context, accountId, 0);
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            case 5:
            case 7:
            case 8:
                AvatarSelfSync.upload(context, accountId);
                return;
            case 2:
            case 4:
            case 6:
                AvatarSelfSync.check(context, accountId);
                return;
            case 13:
                ContactSync.syncAccount(accountId, context, "backoff");
                return;
            default:
                // the retry is done, so a later request may schedule a new one
                ContactSync.pendingRetries.remove(accountId, this);
                ContactSync.syncAccount(accountId, context, "retry");
                return;
        }
    }
}
