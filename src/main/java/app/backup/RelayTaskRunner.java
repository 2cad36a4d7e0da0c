package app.backup;

import android.content.Context;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.ui.AvatarPullQueue;
import org.thoughtcrime.securesms.notifications.FcmReceiveService;

/** Background jobs for the app's servers: kind 3 queues avatar pulls, kind 12 registers for push. */
public final class RelayTaskRunner implements Runnable {
    public final Context context;
    public final int kind;

    public RelayTaskRunner(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 12) {
            FcmReceiveService.register(context);
            return;
        }
        // Queues a pull for each contact of the selected account that has no avatar yet.
        DcContext dc = AccountHolder.getContext(context);
        long now = System.currentTimeMillis();
        for (int contactId : dc.getContacts(0, null)) {
            if (AvatarPullQueue.shouldPull(context, dc, contactId, now)) {
                AvatarPullQueue.enqueuePull(context, dc.getAccountId(), contactId, false);
            }
        }
    }
}
