// Stand-in for androidx.core.view.WindowInsetsControllerCompat (core 1.5+) and its per-API
// implementations: light or dark system bar icons, and laying the decor out behind the bars.
package systembars;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/** Per-API controllers of the system bar appearance of one window. */
public final class WindowInsetsControllerCompat {
    private WindowInsetsControllerCompat() {
    }

    /** The controller for the running API level. */
    public static Impl20 create(Window window, View view) {
        SoftwareKeyboardControllerCompat keyboard = new SoftwareKeyboardControllerCompat(view);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 35) return new Impl35(window, keyboard);
        if (sdk >= 30) return new Impl30(window, keyboard);
        if (sdk >= 26) return new Impl26(window, keyboard);
        if (sdk >= 23) return new Impl23(window, keyboard);
        return new Impl20(window, keyboard);
    }

    /** Lets the decor view fit the system windows, or lays it out behind them. */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~flags : visibility | flags);
    }

    /** API 20-22: bar icons cannot be made dark. */
    public static class Impl20 {
        public final Window window;
        public final SoftwareKeyboardControllerCompat softwareKeyboardController;

        public Impl20(Window window, SoftwareKeyboardControllerCompat softwareKeyboardController) {
            this.window = window;
            this.softwareKeyboardController = softwareKeyboardController;
        }

        public void setAppearanceLightStatusBars(boolean isLight) {
        }

        public void setAppearanceLightNavigationBars(boolean isLight) {
        }

        protected final void setSystemUiFlag(int flag, boolean set) {
            View decor = window.getDecorView();
            int visibility = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(set ? visibility | flag : visibility & ~flag);
        }
    }

    /** API 23-25: dark status bar icons through the system UI flags. */
    public static class Impl23 extends Impl20 {
        public Impl23(Window window, SoftwareKeyboardControllerCompat softwareKeyboardController) {
            super(window, softwareKeyboardController);
        }

        @Override
        public void setAppearanceLightStatusBars(boolean isLight) {
            if (isLight) {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, isLight);
        }
    }

    /** API 26-29: dark navigation bar icons too. */
    public static class Impl26 extends Impl23 {
        public Impl26(Window window, SoftwareKeyboardControllerCompat softwareKeyboardController) {
            super(window, softwareKeyboardController);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean isLight) {
            if (isLight) {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, isLight);
        }
    }

    /** API 30+: the platform insets controller sets the bar appearance. */
    public static class Impl30 extends Impl20 {
        public Impl30(Window window, SoftwareKeyboardControllerCompat softwareKeyboardController) {
            super(window, softwareKeyboardController);
        }

        @Override
        public void setAppearanceLightStatusBars(boolean isLight) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, isLight);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean isLight) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, isLight);
        }

        /**
         * Only the platform appearance changes here; androidx's Impl30 also sets or clears the
         * matching legacy light-bar system UI flag on the decor view for each bar.
         */
        private void setAppearance(int appearance, boolean set) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(set ? appearance : 0, appearance);
            }
        }
    }

    /** API 35+: same appearance handling as API 30. */
    public static class Impl35 extends Impl30 {
        public Impl35(Window window, SoftwareKeyboardControllerCompat softwareKeyboardController) {
            super(window, softwareKeyboardController);
        }
    }
}
