// Stand-in for the bundled media library: a pair of values.
package protocol;

public final class Negotiation {
    public final Object first;
    public final Object second;

    public Negotiation(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
