// Stand-in for com.google.android.material.internal.TextDrawableHelper (material internals): the
// state of one text appearance's font load.
package material.support;

import java.lang.ref.WeakReference;

/** Whether the font load has ended, and who to tell. */
public final class FontLoadState {
    public boolean loaded;
    public WeakReference<FontLoadCallback> callbackRef;

    public FontLoadState(FontLoadCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }
}
