// Stand-in for com.google.android.material.internal.TextDrawableHelper.TextDrawableDelegate
// (material internals): told when a text font has been loaded.
package material.support;

/** Receives the end of a font load. */
public interface FontLoadCallback {
    void notifyLoaded();
}
