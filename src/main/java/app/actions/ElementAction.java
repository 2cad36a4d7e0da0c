package app.actions;

import android.graphics.Matrix;

import app.flags.Flags;
import editing.ElementVisitor;
import editing.MatrixModifier;
import imagezoom.SelectionItem;

/**
 * Editor tree actions by kind. As visitors: 10 returns flags to their saved values, 11 makes an
 * element visible, 12 makes it not editable, 13 marks the flags, 14 restores the marked flags.
 * As a matrix modifier, 15 scales by the value.
 */
public final class ElementAction implements ElementVisitor, MatrixModifier {
    public final int kind;

    public ElementAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void visit(SelectionItem item) {
        Flags flags = item.flags;
        switch (kind) {
            case 10:
                flags.current = flags.saved;
                return;
            case 11:
                flags.set(Flags.VISIBLE, true);
                return;
            case 12:
                flags.set(Flags.EDITABLE, false);
                return;
            case 13:
                flags.marked = flags.current;
                return;
            case 14:
                flags.current = flags.marked;
                return;
            default:
                return;
        }
    }

    @Override
    public void apply(Matrix matrix, float value) {
        switch (kind) {
            case 15:
                matrix.preScale(value, value);
                return;
            default:
                return;
        }
    }
}
