package listeners;

import editing.MatrixCheck;
import imagezoom.ZoomView;

/**
 * Kind 18 checks that the editor's crop still covers a large enough part of the image.
 */
public final class LargeEnoughCheck implements MatrixCheck {
    public final Object target;
    public final int kind;

    public LargeEnoughCheck(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean check() {
        switch (kind) {
            default:
                return ((ZoomView) target).isLargeEnough();
        }
    }
}
