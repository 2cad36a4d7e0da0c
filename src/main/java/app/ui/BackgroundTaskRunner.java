/*
 * Performs one of several background jobs, picked by the kind given to the constructor. Kind 0
 * drains AvatarPullQueue.pendingQueue, spacing pulls at least 15 seconds apart. It reads and
 * changes the queue's shared state only while holding AvatarPullQueue.lock. Kinds 1 to 4 and 6
 * only log or return at once. Kinds 5 and 7 and the default each call a single static helper.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import com.b44t.messenger.DcContext;

import java.util.ArrayDeque;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class BackgroundTaskRunner implements Runnable {
    public final int kind;

    public BackgroundTaskRunner(int kind) {
        this.kind = kind;
    }

    private final void doNothing() {
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Works through the avatar queue, at most one pull every 15 seconds.
                while (true) {
                    // Each loop pass takes the lock, decides whether to drop, wait for or pull the
                    // head entry, and does the actual pull only after releasing the lock.
                    Object lock = AvatarPullQueue.lock;
                    int[] entry;
                    Context context;
                    synchronized (lock) {
                        ArrayDeque queue = AvatarPullQueue.pendingQueue;
                        if (queue.isEmpty()) {
                            // When the queue is empty, the worker sets pullThread to null while
                            // still holding the lock, then exits.
                            AvatarPullQueue.pullThread = null;
                            return;
                        }
                        // The entry is peeked, not removed, so it stays queued while this thread
                        // waits; the first element is passed as the account to
                        // getConfiguredAccount.
                        entry = (int[]) queue.peekFirst();
                        context = AvatarPullQueue.appContext;
                        long lastPullTime = AvatarPullQueue.lastPullTime;
                        long currentTimeMillis = System.currentTimeMillis();
                        long delay;
                        // For example, with the last pull at 10000 ms and now at 20000 ms, the
                        // delay is 15000 + 10000 - 20000 = 5000 ms. A lastPullTime of 0 or less
                        // means no wait.
                        if (lastPullTime <= 0L || (delay = lastPullTime + 15000L - currentTimeMillis) <= 0L) {
                            delay = 0L;
                        }
                        DcContext dcContext = AvatarUpdater.getConfiguredAccount(context, entry[0]);
                        // Entries with no configured account, or that shouldPull rejects, are
                        // dropped at once without waiting and without counting toward the
                        // 15-second spacing.
                        if (dcContext == null || !AvatarPullQueue.shouldPull(context, dcContext, entry[1], System.currentTimeMillis())) {
                            queue.pollFirst();
                            continue;
                        }
                        if (delay > 0L) {
                            try {
                                // wait releases the lock while sleeping, and the loop then
                                // re-reads the head, because the queue may have changed in the
                                // meantime.
                                lock.wait(delay);
                            } catch (InterruptedException e) {
                                // An interrupt stops the worker and sets pullThread to null.
                                AvatarPullQueue.pullThread = null;
                                return;
                            }
                            continue;
                        }
                        queue.pollFirst();
                        // The timestamp is recorded under the lock before the pull starts, so the
                        // next wait is measured from the start of this pull.
                        AvatarPullQueue.lastPullTime = System.currentTimeMillis();
                    }
                    try {
                        // The pull runs outside the lock so other threads can enqueue meanwhile;
                        // any Throwable is logged and the loop goes on to the next entry.
                        AvatarPullQueue.pullAvatar(context, entry[0], entry[1]);
                    } catch (Throwable e) {
                        Log.w("AAMailAvatarPull", "pull failed: ".concat(e.getClass().getSimpleName()));
                    }
                }
            case 1:
                break;
            case 2:
                Log.i("Q3", "Set WebView proxy.");
                break;
            case 3:
                Log.i("Q3", "Cleared WebView proxy.");
                return;
            case 4:
                return;
            case 5:
                DcContext.a();
                return;
            case 6:
                return;
            case 7:
                EglBase10Impl.EglConnection.a();
                return;
            default:
                EglBase14Impl.EglConnection.b();
                return;
        }
    }
}
