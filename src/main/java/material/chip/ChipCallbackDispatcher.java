/*
 * Font callback whose kind picks the receiver. Kind 0 targets a Chip: it refreshes the chip's text
 * and layout when a font arrives and ignores failures. Any other kind targets a FontLoadState: it
 * marks the state loaded and notifies the callback held in callbackRef, if any. For those other
 * kinds, a failure and an asynchronous retrieval end the same way.
 */
package material.chip;

import material.support.FontLoadCallback;
import material.support.FontLoadState;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import material.chip.Chip;

public final class ChipCallbackDispatcher extends TextAppearanceFontCallback {
    public final int kind;
    /**
     * Cast to Chip or to FontLoadState according to kind when a callback runs. A mismatched object
     * throws ClassCastException at that point.
     */
    public final Object target;

    public ChipCallbackDispatcher(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    private final void clearState(int i) {
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        switch (this.kind) {
            case 0:
                return;
            default:
                FontLoadState fontLoadState = (FontLoadState) this.target;
                fontLoadState.loaded = true;
                // A null from callbackRef skips the notification, but loaded has already been set
                // to true.
                FontLoadCallback fontLoadCallback = (FontLoadCallback) fontLoadState.callbackRef.get();
                if (fontLoadCallback != null) {
                    fontLoadCallback.notifyLoaded();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipDrawable chipDrawable = chip.chipDrawable;
                // Uses the drawable's text when drawText is set and the chip's current text
                // otherwise. The text is then set again and layout and redraw are requested so the
                // new typeface is measured and drawn.
                chip.setText(chipDrawable.drawText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // When fontResolvedSynchronously is true, the state is neither marked loaded nor notified.
                if (fontResolvedSynchronously) {
                    return;
                }
                FontLoadState fontLoadState = (FontLoadState) this.target;
                // Takes the same steps as the failure path, so waiting code sees loaded either
                // way.
                fontLoadState.loaded = true;
                FontLoadCallback fontLoadCallback = (FontLoadCallback) fontLoadState.callbackRef.get();
                if (fontLoadCallback != null) {
                    fontLoadCallback.notifyLoaded();
                    return;
                }
                return;
        }
    }
}
