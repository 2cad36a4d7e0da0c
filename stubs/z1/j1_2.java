// Stand-in for the bundled media library: the value a finished background task reports.
package z1;

public final class j1_2 {
    public final Object value;

    public j1_2(Object value) {
        this.value = value;
    }
}
