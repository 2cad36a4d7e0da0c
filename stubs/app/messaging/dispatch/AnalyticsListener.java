// Stand-in for the bundled media library: receives the analytics events of a player.
package app.messaging.dispatch;

import app.source.LoadEventInfo;
import app.source.MediaLoadData;
import java.io.IOException;

public interface AnalyticsListener {
    /** A generic event of the given kind. */
    default void onEvent(int kind) {
    }

    /** An event that carries a payload (such as decoder counters). */
    default void onEvent(EventTime eventTime, Object payload) {
    }

    /** An event with a payload from the second copy of the analytics collector. */
    default void onEvent(analytics.AnalyticsEventTime eventTime, Object payload) {
    }

    default void onLoadStarted(EventTime eventTime, LoadEventInfo info, MediaLoadData data) {
    }

    default void onLoadCompleted(EventTime eventTime, LoadEventInfo info, MediaLoadData data) {
    }

    default void onLoadCanceled(EventTime eventTime, LoadEventInfo info, MediaLoadData data) {
    }

    default void onLoadError(EventTime eventTime, LoadEventInfo info, MediaLoadData data, IOException error, boolean canceled) {
    }

    default void onDrmSessionAcquired(EventTime eventTime, int state) {
    }

    default void onDrmSessionManagerError(EventTime eventTime, Exception error) {
    }
}
