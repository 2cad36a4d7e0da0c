/*
 * Receives the result of the script run by GameWebViewClient, turns it into a status update and
 * sends it through the account's DcContext. It then destroys the WebView in every case, including
 * when parsing or sending throws.
 */
package app.ui;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.thoughtcrime.securesms.ApplicationContext;

import accounts.AccountHolder;

public final class WebxdcStatusCallback implements ValueCallback {
    public final GameWebViewClient owner;
    public final String address;
    public final String displayName;
    public final int accountId;
    public final int messageId;
    public final WebView webView;

    public WebxdcStatusCallback(GameWebViewClient owner, String address, String displayName, int accountId, int messageId, WebView webView) {
        this.owner = owner;
        this.address = address;
        this.displayName = displayName;
        this.accountId = accountId;
        this.messageId = messageId;
        this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        ApplicationContext app = this.owner.host.appContext;
        try {
            String s = "";
            if (!(str == null || "null".equals(str))) {
                // evaluateJavascript delivers the result JSON-encoded, so wrapping it in brackets
                // and reading element 0 decodes the string; for example "{}" with its quotes
                // becomes {}. A null result stays empty and nothing is sent.
                s = new JSONArray("[" + str + "]").getString(0);
            }
            if (s.startsWith("ERR")) {
                Log.w("AAGameBubble", "quit derive failed: ".concat(s));
            } else if (!s.isEmpty()) {
                JSONObject status = new JSONObject(s);
                // The __sum field moves out of the payload into the update's summary. addr is
                // always set, and name is set only when the type is not card.
                String headline = status.optString("__sum", "");
                status.remove("__sum");
                status.put("addr", address);
                if (!"card".equals(status.optString("t"))) {
                    status.put("name", displayName);
                }
                JSONObject update = new JSONObject();
                update.put("payload", status);
                if (!headline.isEmpty()) {
                    update.put("summary", headline);
                }
                DcContext d = AccountHolder.getContext(app);
                // The update is sent only if the current context belongs to the accountId given at
                // construction; a failed send shows the context's last error as a toast.
                if (d.getAccountId() == this.accountId && !d.sendWebxdcStatusUpdate(messageId, update.toString())) {
                    Toast.makeText(app, d.getLastError(), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable e) {
            Log.w("AAGameBubble", "quit send failed", e);
        }
        webView.destroy();
    }
}
