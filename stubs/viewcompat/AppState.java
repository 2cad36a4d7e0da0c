// Stand-in for the bundled media library: window insets as the app's listeners see them.
package viewcompat;

import android.view.WindowInsets;
import java.util.Objects;

public final class AppState {
    public final InsetsImpl impl;

    public AppState(WindowInsets insets) {
        this.impl = new InsetsImpl(insets);
    }

    public int getSystemWindowInsetTop() {
        return impl.getInsets(1 | 2).top;
    }

    /** The platform insets, or null. */
    public WindowInsets toWindowInsets() {
        return impl.insets;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AppState && Objects.equals(((AppState) obj).impl.insets, impl.insets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(impl.insets);
    }
}
