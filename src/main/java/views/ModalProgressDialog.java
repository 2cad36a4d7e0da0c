package views;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal, non-cancelable spinner dialog with a message. */
public final class ProgressView extends ProgressDialog {
    public ProgressView(Context context) {
        super(context);
    }

    public static ProgressView show(Context context, CharSequence title, CharSequence message) {
        ProgressView view = new ProgressView(context);
        view.setTitle(title);
        view.setMessage(message);
        view.setIndeterminate(true);
        view.setCancelable(false);
        view.show();
        return view;
    }
}
