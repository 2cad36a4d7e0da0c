// Stand-in for the bundled media library: finds the byte position of a timestamp by peeking at the stream.
package seeking;

public interface TimestampSearcher {
    SearchResult searchForTimestamp(InputSource input, long targetTimestamp);

    /** The search ended; drop any buffered bytes. */
    void onSeekFinished();
}
