// Stand-in for Material SwipeDismissBehavior's dismiss listener.
package presenter;

import android.view.View;

public interface MenuPresenter {
    void onDismiss(View view);
}
