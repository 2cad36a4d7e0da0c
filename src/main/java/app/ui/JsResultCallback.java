package app.ui;

import android.webkit.ValueCallback;

import org.thoughtcrime.securesms.WebxdcActivity;

/** Kind 0: the result of asking the page to exit; unless a requestExit hook ran ('ok'), the screen finishes itself. */
public final class JsResultCallback implements ValueCallback<String> {
    public final WebxdcActivity activity;
    public final int kind;

    public JsResultCallback(WebxdcActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        if (!"\"ok\"".equals(value) && !activity.isFinishing()) activity.finish();
    }
}
