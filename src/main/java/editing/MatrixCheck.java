package editing;

/**
 * Tells whether the current matrices are acceptable; used by {@link BoundsUtil#bisect}.
 */
public interface MatrixCheck {
    boolean check();
}
