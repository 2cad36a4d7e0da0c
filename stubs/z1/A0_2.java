// Stand-in for the bundled media library: the legacy (platform) side of a session.
package z1;

import java.util.ArrayList;
import java.util.List;

public final class A0_2 {
    /** The legacy session: its token holder (b, an A1.c0_2) and queue. */
    public static final class LegacySession {
        public final Object b;
        public final List<A1.h0_2> queue = new ArrayList<>();

        public LegacySession(A1.c0_2 tokenHolder) {
            this.b = tokenHolder;
        }
    }

    public final LegacySession k;
    /** Notifications sent to legacy controllers (kind numbers), newest last. */
    public final List<Integer> sent = new ArrayList<>();

    public A0_2(A1.c0_2 tokenHolder) {
        this.k = new LegacySession(tokenHolder);
    }

    /** Replaces the legacy session's queue. */
    public static void D(LegacySession session, List<A1.h0_2> items) {
        synchronized (session.queue) {
            session.queue.clear();
            session.queue.addAll(items);
        }
    }

    /** Sends notification to a legacy controller (all controllers when skipUnknown is false). */
    public void H(int seq, s0_2 notification, A1.m0_2 controller, boolean skipUnknown) {
        synchronized (sent) {
            sent.add(notification.kind);
        }
    }
}
