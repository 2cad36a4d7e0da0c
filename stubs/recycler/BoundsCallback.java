// Stand-in for RecyclerView's view bounds check callback: the parent's and a child's edges.
package recycler;

import android.view.View;

public interface BoundsCallback {
    View findViewAt(int index);

    /** The parent's start edge. */
    int getItemCount();

    /** The parent's end edge. */
    int getAvailableHeight();

    int getTopMargin(View view);

    int getBottomMargin(View view);
}
