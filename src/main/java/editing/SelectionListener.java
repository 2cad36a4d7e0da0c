package editing;

import imagezoom.SelectionItem;

/**
 * Told when the user selects an element of the editor tree, or drops the selection (null).
 */
public interface SelectionListener {
    void onItemSelected(SelectionItem selectionItem);

    void onItemDeselected(SelectionItem selectionItem);
}
