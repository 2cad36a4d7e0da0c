package editing;

import android.graphics.Matrix;

import imagezoom.SelectionItem;

/**
 * Picks an element during {@link SelectionItem#findMatrix}; inverse maps view points into the
 * element's own space.
 */
public interface ElementMatcher {
    boolean matches(SelectionItem item, Matrix inverse);
}
