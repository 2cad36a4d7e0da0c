// Stand-in for com.google.android.material.chip.Chip, whose private members the chip internals
// reach into (the served material 1.1.0 keeps them private): a checkable chip drawn by a
// ChipDrawable, with an optional close icon.
package material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;

import material.support.ChipCheckable;

/** A checkable chip whose group follows its check changes. */
public class Chip extends AppCompatCheckBox implements ChipCheckable {
    /** Bounds given to virtual views that have no area. */
    public static final Rect EMPTY_BOUNDS = new Rect();

    public ChipDrawable chipDrawable;
    public View.OnClickListener onCloseIconClickListener;
    private CharSequence closeIconContentDescription;
    private ChipCheckable.OnCheckedChangeListener internalOnCheckedChangeListener;
    private final RectF rectF = new RectF();
    private final Rect rect = new Rect();
    /** Reads the chip and its close icon (virtual view 1) to accessibility services. */
    private final ChipAccessibilityHelper touchHelper;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new ChipAccessibilityHelper(this, this);
        ViewCompat.setAccessibilityDelegate(this, touchHelper);
        setOutlineProvider(new ChipOutlineProvider(this));
    }

    public boolean hasCloseIcon() {
        return chipDrawable != null && chipDrawable.closeIcon != null;
    }

    /** The close icon's touch area in view coordinates, rounded to whole pixels. */
    public Rect getCloseIconTouchBoundsInt() {
        rectF.setEmpty();
        if (hasCloseIcon() && onCloseIconClickListener != null) {
            chipDrawable.getCloseIconTouchBounds(rectF);
        }
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        return rect;
    }

    /** Clicks the close icon: its listener runs and accessibility hears of it; false without a listener. */
    public boolean performCloseIconClick() {
        if (onCloseIconClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onCloseIconClickListener.onClick(this);
        touchHelper.sendEventForVirtualView(1, AccessibilityEvent.TYPE_VIEW_CLICKED);
        return true;
    }

    public CharSequence getCloseIconContentDescription() {
        return closeIconContentDescription;
    }

    public void setCloseIconContentDescription(CharSequence description) {
        closeIconContentDescription = description;
    }

    @Override
    public void setInternalOnCheckedChangeListener(ChipCheckable.OnCheckedChangeListener listener) {
        internalOnCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && internalOnCheckedChangeListener != null) {
            internalOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }
}
