// Stand-in for the bundled media library: asks for a new insets dispatch.
package viewcompat;

import android.view.View;

public final class InsetsDispatchCompat {
    private InsetsDispatchCompat() {
    }

    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
