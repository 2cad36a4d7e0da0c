// Stand-in for the bundled media library: a pair of seek points (equal when the time falls exactly on one point).
package media.extractor;

public final class SeekPoints {
    public final SeekPoint first;
    public final SeekPoint second;

    public SeekPoints(SeekPoint first, SeekPoint second) {
        this.first = first;
        this.second = second;
    }
}
