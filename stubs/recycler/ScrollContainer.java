// Stand-in for RecyclerView's layout manager internals: the list it lays out and its height.
package recycler;

import android.view.View;
import android.view.ViewGroup;

public class ScrollContainer {
    public final ViewGroup list;
    public int height;

    public ScrollContainer(ViewGroup list) {
        this.list = list;
    }

    public int getPaddingTop() {
        return list.getPaddingTop();
    }

    public int getPaddingBottom() {
        return list.getPaddingBottom();
    }

    public View getChildAt(int index) {
        return list.getChildAt(index);
    }

    /** The top of the view including its item decoration. */
    public static int getDecoratedTop(View view) {
        return view.getTop() - ((MarginParams) view.getLayoutParams()).decorInsets.top;
    }

    /** The bottom of the view including its item decoration. */
    public static int getDecoratedBottom(View view) {
        return view.getBottom() + ((MarginParams) view.getLayoutParams()).decorInsets.bottom;
    }
}
