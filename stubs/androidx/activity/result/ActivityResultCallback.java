// Stand-in for androidx.activity.result.ActivityResultCallback (activity 1.2+; the served activity 1.0.0 lacks it).
package androidx.activity.result;

/** Told the result of a launch. */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
