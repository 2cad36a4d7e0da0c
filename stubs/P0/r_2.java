// Stand-in for the bundled media library: extractor output (receives tracks and the seek map).
package P0;

import media.extractor.SeekMap;
import media.extractor.TrackOutput;

public interface r_2 {
    /** Returns the track output for the given id, creating it on first use. */
    TrackOutput p_3(int id, int type);

    /** Called once every track has been announced. */
    void l();

    /** Receives the seek map of the stream. */
    void u(SeekMap seekMap);
}
