/*
 * Base activity that gives every screen extending it shared window setup. Before super.onCreate it
 * applies the theme helper; when MailUtils.isAndroidROrLater is true, onCreate also sets up
 * edge-to-edge system bars and onPostCreate adds padding and inset handling for the toolbar and
 * screen content. attachBaseContext wraps the context with the locale wrapper unless
 * shouldApplyLocale returns false. onResume applies the screen-security preference and calls the
 * theme helper again. dispatchTouchEvent drops focus and the soft keyboard when a touch lands
 * outside the focused text field on a non-interactive area, using findViewAt to find what was
 * touched.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.appbar.AppBarLayout;

import org.thoughtcrime.securesms.AccountCreationEntryActivity;
import org.thoughtcrime.securesms.R;

import app.LocaleWrapper;
import app.backup.AppThemeBase;
import app.backup.MailUtils;
import app.messaging.dispatch.DispatchAdapter;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Shared by applyEdgeToEdge, which onCreate calls, and by onResume, which calls
     * recreateIfThemeChanged on it.
     */
    public AppThemeBase windowInsetHelper = new AppThemeBase();

    /**
     * Hit-tests [x, y] against [view]'s bounds and recursively returns the
     * deepest visible descendant containing that point, or null if [view]
     * isn't visible or doesn't contain the coordinates. Used by
     * dispatchTouchEvent to find what a touch actually landed on regardless
     * of which ancestor received the event first.
     */
    public static View findViewAt(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        if (!rect.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are scanned from last to first because later children are drawn on top, so
            // the topmost hit wins; if no child contains the point, the group itself is returned.
            // For example, when a button overlaps an image in the same FrameLayout and both
            // contain the point, the one added later is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findViewAt(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        return view;
    }

    /**
     * Hides every menu item except two. The search up/down items are always forced visible, and
     * keepVisible keeps whatever visibility it had. With a null keepVisible, every item other than
     * the two search items is hidden.
     */
    public static void hideOtherMenuItems(Menu menu, MenuItem keepVisible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            if (id == R.id.menu_search_up || id == R.id.menu_search_down) {
                item.setVisible(true);
                continue;
            }
            if (item != keepVisible) {
                item.setVisible(false);
            }
        }
    }

    public final void showFragment(int viewId, androidx.fragment.app.Fragment fragment, Bundle bundle) {
        // Arguments go into a fresh Bundle, so a null bundle yields empty arguments rather than
        // none, and the caller's own bundle is never set on the fragment.
        Bundle fragmentArgs = new Bundle();
        if (bundle != null) {
            fragmentArgs.putAll(bundle);
        }
        fragment.setArguments(fragmentArgs);
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(viewId, fragment, null);
        // The replace commits asynchronously with state loss allowed, so it does not throw after
        // onSaveInstanceState, but the change can be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void applyEdgeToEdge() {
        this.windowInsetHelper.applyTheme(this);
    }

    public boolean shouldApplyLocale() {
        // By default only the account creation entry screen keeps the unwrapped context; all other
        // activities get the locale wrapper in attachBaseContext.
        return !(this instanceof AccountCreationEntryActivity);
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(shouldApplyLocale() ? LocaleWrapper.wrap(context) : context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_DOWN is examined, and only when the focused view is an EditText. The event
        // is passed on to super afterwards in all cases, so the touched view still receives it.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                int round = Math.round(motionEvent.getRawX());
                int round2 = Math.round(motionEvent.getRawY());
                // Raw coordinates are rounded to whole pixels and checked against the field's
                // global visible rect; a touch inside the field leaves everything unchanged.
                if (!rect.contains(round, round2)) {
                    // If the touch landed on another editable field, let it
                    // keep focus (and the keyboard) instead of finishing the
                    // current field. Otherwise, release focus and hide the
                    // keyboard as the touch moves elsewhere.
                    View touched = findViewAt(getWindow().getDecorView(), round, round2);
                    // An editable field keeps its focus. Otherwise, if
                    // the touched view is (or is effectively) a
                    // clickable UI control, the current field keeps
                    // focus as well. Only empty areas (plain
                    // views/background/layout gaps) still drop the
                    // keyboard and release focus.
                    if (!(touched instanceof EditText)
                            && !(touched != null
                            && (touched.isClickable()
                            || touched.isLongClickable()
                            || touched.hasOnClickListeners()
                            || (touched.isFocusable()
                            && !(touched instanceof ViewGroup))))) {
                        // Example: with a text field focused, tapping a Button keeps focus because
                        // it is clickable. Tapping an empty LinearLayout that has no click
                        // listeners clears focus and hides the keyboard.
                        view.clearFocus();
                        // Hiding the keyboard needs a window token; a view without one only loses
                        // focus.
                        if (view.getWindowToken() != null)
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                                    hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme helper runs before super.onCreate, so its changes are in place before the
        // superclass and subclasses build their views.
        applyEdgeToEdge();
        super.onCreate(savedInstanceState);

        // All system-bar setup below is gated by MailUtils.isAndroidROrLater; when that returns
        // false, none of it runs.
        if (MailUtils.isAndroidROrLater()) {
            // Edge-to-edge system bar setup for this window.
            kotlin.jvm.functions.Function1 darkDetector = systembars.SystemBarStyle.DETECT_DARK_MODE;
            systembars.SystemBarStyle statusBarStyle = new systembars.SystemBarStyle(0, 0, darkDetector);
            systembars.SystemBarStyle navigationBarStyle = new systembars.SystemBarStyle(systembars.EdgeToEdge.DefaultLightScrim, systembars.EdgeToEdge.DefaultDarkScrim, darkDetector);
            View view = getWindow().getDecorView();
            Resources resources = view.getResources();
            // Both flags come from the same detector and the same resources object, so they always
            // match.
            boolean statusBarDark = (Boolean) darkDetector.invoke(resources);
            boolean navigationBarDark = (Boolean) darkDetector.invoke(view.getResources());
            systembars.EdgeToEdgeImpl impl = systembars.EdgeToEdge.Impl;
            // Only the oldest-SDK branch stores its instance in EdgeToEdge.Impl. The other branches build
            // a new instance on each call while that field is null.
            if (impl == null) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.Q) {
                    impl = new systembars.EdgeToEdgeApi29();
                } else if (sdk >= Build.VERSION_CODES.O) {
                    impl = new systembars.EdgeToEdgeApi26();
                } else if (sdk >= Build.VERSION_CODES.M) {
                    impl = new systembars.EdgeToEdgeApi23();
                } else {
                    systembars.EdgeToEdgeApi21 legacyImpl = new systembars.EdgeToEdgeApi21();
                    impl = legacyImpl;
                    systembars.EdgeToEdge.Impl = legacyImpl;
                }
            }
            // The chosen implementation receives both styles, this window, its decor view and the
            // two dark-mode flags.
            impl.setUp(statusBarStyle, navigationBarStyle, getWindow(), view, statusBarDark, navigationBarDark);

            Window window = getWindow();
            systembars.SoftwareKeyboardControllerCompat keyboardController = new systembars.SoftwareKeyboardControllerCompat(getWindow().getDecorView());
            // A WindowInsetsControllerCompat implementation is picked by SDK level, newest first,
            // only to turn off light status bar appearance.
            int sdk = Build.VERSION.SDK_INT;
            (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new systembars.WindowInsetsControllerCompat.Impl35(window, keyboardController)
                    : sdk >= Build.VERSION_CODES.R ? new systembars.WindowInsetsControllerCompat.Impl30(window, keyboardController)
                    : sdk >= Build.VERSION_CODES.O ? new systembars.WindowInsetsControllerCompat.Impl26(window, keyboardController)
                    : sdk >= Build.VERSION_CODES.M ? new systembars.WindowInsetsControllerCompat.Impl23(window, keyboardController) : new systembars.WindowInsetsControllerCompat.Impl20(window, keyboardController))
                    .setAppearanceLightStatusBars(false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Uses the same gate as onCreate, so inset handling is added only where the edge-to-edge
        // setup ran.
        if (MailUtils.isAndroidROrLater()) {
            View toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                View parent = (View) toolbar.getParent();
                // When the toolbar sits in an AppBarLayout, the whole bar keeps its padding for
                // insets, not just the toolbar.
                if (parent instanceof AppBarLayout) {
                    MailUtils.preservePaddingForInsets(parent);
                } else {
                    MailUtils.preservePaddingForInsets(toolbar);
                }
            }

            View content = findViewById(R.id.screen_content);
            if (content != null) {
                DispatchAdapter adapter = new DispatchAdapter(6);
                viewcompat.InsetsListenerCompat.setListener(content, adapter);
                // Insets are requested only once the content view is attached to a window.
                if (content.isAttachedToWindow()) {
                    androidx.core.view.ViewCompat.requestApplyInsets(content);
                }
                androidx.appcompat.app.ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    // Action bar elevation is zeroed only on screens that have a screen_content
                    // view.
                    ab.setElevation(0.0f);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // FLAG_SECURE follows the preference on each resume: added while it is true, cleared
        // once it is turned off.
        if (MailUtils.getDefaultBoolean(this, "pref_screen_security", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Checked on every resume, after the secure flag is updated, by the same helper that
        // applied the theme in onCreate.
        this.windowInsetHelper.recreateIfThemeChanged(this);
    }
}
