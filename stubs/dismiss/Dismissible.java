// Stand-in for Material's swipe-dismiss accessibility action: dismisses the view if it can.
package dismiss;

import android.view.View;

public interface Dismissible {
    boolean dismissView(View view);
}
