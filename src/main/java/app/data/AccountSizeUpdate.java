package app.data;

import android.text.format.Formatter;
import android.widget.TextView;

/** Main-thread step: shows an account's file size (bytes) in its text view. */
public final class AccountSizeUpdate implements Runnable {
    public final int size;
    public final int kind;
    public final TextView textView;

    public AccountSizeUpdate(int size, int kind, TextView textView) {
        this.size = size;
        this.kind = kind;
        this.textView = textView;
    }

    @Override
    public void run() {
        textView.setText(Formatter.formatShortFileSize(textView.getContext(), size));
    }
}
