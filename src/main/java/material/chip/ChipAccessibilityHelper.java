/*
 * Exposes a Chip to accessibility services as up to two virtual views, the chip body (id 0) and
 * its close icon (id 1), through VirtualViewHelper callbacks. getVisibleVirtualViews decides which
 * ids exist, and onPopulateNodeForVirtualView fills each node. onPerformActionForVirtualView
 * routes clicks back to the chip.
 */
package material.chip;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import material.chip.Chip;

import app.virtualview.VirtualViewHelper;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import java.util.ArrayList;

import org.thoughtcrime.securesms.R;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    /**
     * host goes to the superclass, while every callback here reads from chip.
     */
    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        // Id 0 is always listed. Id 1 is listed only when hasCloseIcon() is true, chipDrawable exists
        // with its close icon visible, and onCloseIconClickListener is non-null.
        arrayList.add(0);
        if (chip.hasCloseIcon()) {
            ChipDrawable chipDrawable = chip.chipDrawable;
            if (chipDrawable != null) {
                if ((chipDrawable.closeIconVisible) && chip.onCloseIconClickListener != null) {
                    arrayList.add(1);
                }
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        CharSequence closeIconContentDescription;
        Rect rect;
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.unwrap();
        if (virtualViewId == 1) {
            // When no close-icon description is set, one is formatted from the
            // chip_close_icon_description string with the chip's text and then trimmed. Null or
            // empty text is replaced with "".
            closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription == null) {
                CharSequence text = chip.getText();
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                closeIconContentDescription = chip.getContext().getString(R.string.chip_close_icon_description, text).trim();
            }
            accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            // The node's bounds are the close icon's touch bounds in the chip's coordinates.
            rect = chip.getCloseIconTouchBoundsInt();
            accessibilityNodeInfo.setBoundsInParent(rect);
            // Advertising ACTION_CLICK lets services offer the click that
            // onPerformActionForVirtualView routes to performCloseIconClick.
            accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_CLICK);
            // A disabled chip also marks its close-icon node as disabled.
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
        } else {
            // Every id other than 1 gets an empty description and the bounds held in Chip.EMPTY_BOUNDS.
            accessibilityNodeInfo.setContentDescription("");
            // Id 0 also takes this branch, and no action is added to its node here.
            rect = Chip.EMPTY_BOUNDS;
            accessibilityNodeInfo.setBoundsInParent(rect);
        }
    }

    /** A click on virtual view 0 clicks the chip, on 1 its close icon; other actions are not taken. */
    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            if (virtualViewId == 0) {
                return chip.performClick();
            }
            if (virtualViewId == 1) {
                return chip.performCloseIconClick();
            }
        }
        return false;
    }
}
