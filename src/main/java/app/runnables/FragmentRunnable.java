/*
 * Runs a fragment action chosen by kind, and only kind 15 does anything. For kind 15 the fragment
 * must be an ImageEditorFragment. Its model renders the edit into a bitmap, which is written as a
 * PNG into the cache directory. The activity then finishes with that file's Uri, or finishes
 * cancelled if the write fails.
 */
package app.runnables;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import app.imageeditor.ImageEditorFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A fragment action posted to a thread; the kind picks the action. */
public final class FragmentRunnable implements Runnable {
    public final Object fragment;
    public final int kind;

    public FragmentRunnable(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 15: {
                // Finish editing: render the edited picture through the model into a PNG and
                // return its Uri to the host activity.
                ImageEditorFragment editor = (ImageEditorFragment) fragment;
                Activity activity = editor.getActivity();
                // A detached fragment or a missing view returns without setting a result, and the
                // activity keeps running.
                if (activity == null || editor.imageView == null) {
                    return;
                }
                Bitmap bitmap = editor.imageView.getModel().renderImage(activity);
                // The millisecond timestamp gives each save its own file name.
                File file = new File(activity.getCacheDir(), "edited_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Log.w("FragmentRunnable", "Saving the edited image failed", e);
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                    return;
                }
                activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
