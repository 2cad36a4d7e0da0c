// Stand-in for the bundled media library: a clock that reports the position and keeps its parameters (second copy).
package app.common;

import app.state.Timeline;

public interface MediaClockProvider {
    long getPositionUs();

    Timeline getTimeline();

    /** Asks for new parameters; the clock may apply different ones (read them back). */
    void setTimeline(Timeline timeline);
}
