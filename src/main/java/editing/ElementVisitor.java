package editing;

import imagezoom.SelectionItem;

/**
 * Called for an element and each of its descendants by {@link SelectionItem#visit}.
 */
public interface ElementVisitor {
    void visit(SelectionItem item);
}
