// Stand-in for androidx.activity.result.ActivityResultLauncher (activity 1.2+; the served activity 1.0.0 lacks it).
package androidx.activity.result;

/** Starts an activity for a result; the owner delivers the result to its callback. */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
