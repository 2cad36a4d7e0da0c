package app.virtualview;

import android.os.Bundle;
import android.view.View;

import androidx.customview.widget.ExploreByTouchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch-exploration helper for a view made of virtual parts. Subclasses list the visible part ids
 * into an ArrayList and describe each part; no part is hit by touch and parts take no actions here.
 */
public abstract class VirtualViewHelper extends ExploreByTouchHelper {
    protected VirtualViewHelper(View host) {
        super(host);
    }

    public abstract void getVisibleVirtualViews(ArrayList arrayList);

    @Override
    protected final void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        ArrayList<Object> ids = new ArrayList<>();
        getVisibleVirtualViews(ids);
        for (Object id : ids) {
            virtualViewIds.add((Integer) id);
        }
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        return INVALID_ID;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
}
