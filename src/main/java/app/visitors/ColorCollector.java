/*
 * Visits selection items and adds to the given set the color of each item whose content holds one.
 * Items without a color are skipped, and the set keeps repeated colors only once.
 */
package app.visitors;

import editing.ElementVisitor;
import editing.ItemColorHolder;
import imagezoom.SelectionItem;

import java.util.Set;

/**
 * Kind 19 collects the colors of the colorable contents it visits.
 */
public final class ColorCollector implements ElementVisitor {
    public final Set<Integer> colors;
    public final int kind;

    public ColorCollector(Set<Integer> colors, int kind) {
        this.colors = colors;
        this.kind = kind;
    }

    @Override
    public void visit(SelectionItem item) {
        // Every kind takes the default branch, so the kind value does not change the result.
        switch (kind) {
            default:
                if (item.content instanceof ItemColorHolder) {
                    colors.add(((ItemColorHolder) item.content).getColor());
                }
                return;
        }
    }
}
