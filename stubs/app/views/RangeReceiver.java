// Stand-in for the bundled media library: receives a range of two ints.
package app.views;

public interface RangeReceiver {
    /** Sets the range. */
    void setRange(int start, int end);

    /** Changes the existing range. */
    void updateRange(int start, int end);
}
