// Stand-in for com.google.android.material.chip.Chip, whose private members the chip internals
// reach into (the served material 1.1.0 keeps them private): a checkable chip drawn by a
// ChipDrawable, with an optional close icon.
package material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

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

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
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
