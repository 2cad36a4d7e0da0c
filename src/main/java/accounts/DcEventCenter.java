package accounts;

import android.os.Handler;
import android.os.Looper;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcEvent;

import app.backup.ActivityChecks;
import app.ui.AvatarUpdater;

import org.thoughtcrime.securesms.ApplicationContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the core's events to the listeners registered for their ids, on the main thread. Only
 * events of the selected account (or of no account) are passed on; a changed contact of any
 * account has its avatar synced in the background. While a capture runs, the
 * text of the last error event is kept in {@link #capturedError}.
 */
public final class DcEventCenter {
    private final DcAccounts dcAccounts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Each listener with the event ids it wants, in registration order. */
    private final Map<DcEventListener, List<Integer>> listeners = new LinkedHashMap<>();
    private boolean capturing;
    public String capturedError;

    public DcEventCenter(DcAccounts dcAccounts) {
        this.dcAccounts = dcAccounts;
        dcAccounts.setEventListener(this::onEvent);
    }

    public synchronized void addListener(int eventId, DcEventListener listener) {
        List<Integer> ids = listeners.get(listener);
        if (ids == null) {
            ids = new ArrayList<>();
            listeners.put(listener, ids);
        }
        if (!ids.contains(eventId)) {
            ids.add(eventId);
        }
    }

    /** Removes the listener from all event ids. */
    public synchronized void removeListener(DcEventListener listener) {
        listeners.remove(listener);
    }

    /** Starts keeping the text of error events. */
    public synchronized void beginCapture() {
        capturing = true;
        capturedError = null;
    }

    /** Stops keeping error texts and forgets the kept one. */
    public synchronized void endCapture() {
        capturing = false;
        capturedError = null;
    }

    private void onEvent(DcEvent event) {
        if (event.getId() == DcContext.DC_EVENT_CONTACTS_CHANGED) {
            // A changed contact of any account may announce a new avatar version to download.
            DcContext account = dcAccounts.getAccount(event.getAccountId());
            ActivityChecks.execute(() -> AvatarUpdater.syncContactAvatar(event.getData1Int(), ApplicationContext.checkInstance(), account));
        }
        int selected = dcAccounts.getSelectedAccount().getAccountId();
        if (event.getAccountId() != 0 && event.getAccountId() != selected) {
            return;
        }
        List<DcEventListener> receivers = new ArrayList<>();
        synchronized (this) {
            if (capturing && event.getId() == DcContext.DC_EVENT_ERROR) {
                capturedError = event.getData2Str();
            }
            for (Map.Entry<DcEventListener, List<Integer>> entry : listeners.entrySet()) {
                if (entry.getValue().contains(event.getId())) {
                    receivers.add(entry.getKey());
                }
            }
        }
        for (DcEventListener receiver : receivers) {
            mainHandler.post(() -> {
                // A listener removed after the event was posted does not get it any more.
                boolean registered;
                synchronized (this) {
                    registered = listeners.containsKey(receiver);
                }
                if (registered) {
                    receiver.onEvent(event);
                }
            });
        }
    }
}
