package app.backup;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

/** State of the per-account history scans (DeferredTask kind 0), shared across the process. */
public final class HistoryRestore {
    /** Accounts whose scan is running now. */
    public static final Set<Integer> runningScans = ConcurrentHashMap.newKeySet();
    /** elapsedRealtime of each account's last scan start. */
    public static final Map<Integer, Long> lastForcedScanAt = new ConcurrentHashMap<>();
    /** Per account, the message count of each chat found by the last scan. */
    public static final Map<Integer, Map<Integer, Integer>> chatMessageCounts = new ConcurrentHashMap<>();
    /** Told the account id whenever a scan starts or ends. */
    public static final CopyOnWriteArrayList<IntConsumer> scanStateListeners = new CopyOnWriteArrayList<>();

    private HistoryRestore() {
    }

    public static void notifyScanStateChanged(int accountId) {
        for (IntConsumer listener : scanStateListeners) {
            listener.accept(accountId);
        }
    }
}
