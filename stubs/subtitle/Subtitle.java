// Stand-in for the bundled media library: a subtitle: cue lists that change at event times.
package subtitle;

import java.util.List;

public interface Subtitle {
    /** Returns the index of the first event after timeUs, or -1 when there is none. */
    int a(long timeUs);

    /** Returns the time of the event at index. */
    long c(int index);

    /** Returns the number of event times. */
    int i();

    /** Returns the cues shown at timeUs. */
    List e(long timeUs);
}
