package app.attachments;

import android.app.Activity;
import android.net.Uri;

import app.data.TaskRunnable;
import app.ui.BaseActivity;

/** Attachment actions of a screen; keeps the URI a camera capture writes to. */
public final class Navigator {
    public final BaseActivity activity;
    public Uri imageCaptureUri;

    public Navigator(BaseActivity activity) {
        this.activity = activity;
    }

    /** Starts the camera for requestCode, writing to {@link #imageCaptureUri} (TaskRunnable kind 15). */
    public void capturePhoto(Activity host, int requestCode) {
        new TaskRunnable(this, requestCode, host, 15).run();
    }
}
