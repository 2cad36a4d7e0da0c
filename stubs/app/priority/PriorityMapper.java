// Stand-in for the bundled media library: transport priorities and their stored int values.
package app.priority;

public enum PriorityMapper {
    DEFAULT,
    VERY_LOW,
    HIGHEST;

    /** The priority stored as value; throws for an unknown value. */
    public static PriorityMapper fromValue(int value) {
        if (value < 0 || value >= values().length) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return values()[value];
    }
}
