/*
 * Picks the style pair by variant: 0 uses the Black light and dark styles, 2 and 3 return their
 * light style for dark too, so the system night setting never switches them, and other values fall
 * back to the base pair. Variant 1 always applies AALightTheme and never restarts.
 */
package app.backup;

import app.ui.BaseActivity;

import org.thoughtcrime.securesms.R;

/** Convenience subclass for variant themes. */
public final class ThemeVariant extends AppThemeBase {

    public final int variant;

    /**
     * The base no-argument constructor leaves themeId 0 until applyTheme runs.
     */
    public ThemeVariant(int variant) {
        this.variant = variant;
    }

    @Override
    public int getLightTheme() {
        switch (variant) {
            case 0:
                return R.style.Black_AALightTheme;
            case 2:
                return R.style.MyLight_AALightTheme;
            case 3:
                return R.style.Mint_AALightTheme;
            default:
                return super.getLightTheme();
        }
    }

    @Override
    public int getDarkTheme() {
        switch (variant) {
            case 0:
                return R.style.Black_AAMoonTheme;
            case 2:
                return R.style.MyLight_AALightTheme;
            case 3:
                return R.style.Mint_AALightTheme;
            default:
                return super.getDarkTheme();
        }
    }

    @Override
    public void applyTheme(BaseActivity activity) {
        switch (variant) {
            case 1:
                // themeId is not updated here, so getCurrentTheme keeps its previous value.
                activity.setTheme(R.style.AALightTheme);
                break;
            default:
                super.applyTheme(activity);
        }
    }

    @Override
    public void recreateIfThemeChanged(BaseActivity activity) {
        switch (variant) {
            case 1:
                break;
            default:
                super.recreateIfThemeChanged(activity);
        }
    }
}
