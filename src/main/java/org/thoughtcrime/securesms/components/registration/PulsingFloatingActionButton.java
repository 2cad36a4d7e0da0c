/*
 * Repeatedly scales the button up by 20% and back, 200 ms each way, then waits periodMillis before
 * the next pulse. The pulsing flag is checked before each pulse starts. startPulse ignores calls
 * while already pulsing. stopPulse clears the flag, cancels the running animation and restores the
 * normal scale.
 */
package org.thoughtcrime.securesms.components.registration;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** A floating action button that can pulse (grow and shrink) to draw attention. */
public class PulsingFloatingActionButton extends FloatingActionButton {
    private boolean pulsing;

    public PulsingFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pulses once every periodMillis until stopPulse(). */
    public void startPulse(long periodMillis) {
        // Stops a second chain of pulses from running alongside the first.
        if (pulsing) return;
        pulsing = true;
        pulse(periodMillis);
    }

    public void stopPulse() {
        pulsing = false;
        // A cancelled animation skips its withEndAction, so the chain ends there. A pulse already
        // waiting in postDelayed returns at the flag check.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
    }

    private void pulse(long periodMillis) {
        if (!pulsing) return;
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).withEndAction(() ->
                animate().scaleX(1f).scaleY(1f).setDuration(200).withEndAction(() ->
                        postDelayed(() -> pulse(periodMillis), periodMillis)));
    }
}
