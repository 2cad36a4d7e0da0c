// Stand-in for the bundled media library: the result of a session operation (0 success, negative errors).
package z1;

public final class f_2 {
    public final int resultCode;
    public final Object value;

    public f_2(int resultCode, Object value) {
        this.resultCode = resultCode;
        this.value = value;
    }
}
