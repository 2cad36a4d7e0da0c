/*
 * Shows a webxdc app from a message's archive in a WebView, and offers static helpers to open that
 * app, bring an open one to the front, close it or pin it to the launcher. Every page request is
 * answered from the archive, except webxdc.js, which is generated here. The page's script reaches
 * the chat core through the Bridge object: it sends updates and polls for new ones by serial
 * number. The last created instance is kept in a weak reference, so other screens can find the
 * running app by account and message id.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import accounts.AccountHolder;
import app.ui.BaseActivity;
import app.ui.MenuTarget;
import app.ui.MenuBarHolder;
import app.ui.TaggedAdapter;
import widgets.ActionHolder;

/** Runs a webxdc app of a message in a web view: files come from the app's archive, updates go through the chat core. */
public class WebxdcActivity extends BaseActivity {
    /**
     * Set on each resume. Both references are weak, so holding them does not keep a destroyed
     * screen in memory.
     */
    public static WeakReference<WebxdcActivity> activityRef = new WeakReference<>(null);
    /**
     * Set in onCreate. showIfRunning and closeWebxdc match against it.
     */
    public static WeakReference<WebxdcActivity> lastInstance = new WeakReference<>(null);
    public DcContext dcContext;
    public DcMsg appMessage;
    public WebView webView;
    public boolean exitRequested;
    public int accountId;

    public static void openWebxdcActivity(int msgId, Context context, String href, boolean newTask) {
        DcMsg msg = AccountHolder.getContext(context).getMsg(msgId);
        // An archive that contains game.js opens in AAGameActivity instead of this class.
        boolean game = msg.getWebxdcBlob("game.js") != null;
        Intent intent = new Intent(context, game ? AAGameActivity.class : WebxdcActivity.class)
                .putExtra("msg_id", msgId).putExtra("account_id", AccountHolder.getContext(context).getAccountId()).putExtra("href", href);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is also added when the caller did not ask for a new
        // task.
        if (newTask || !(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWebxdc(int msgId, Activity activity, String href, boolean newTask) {
        openWebxdcActivity(msgId, activity, href, newTask);
    }

    /** Brings the running screen of that app to the front; false when none runs. */
    public static boolean showIfRunning(Activity from, int accountId, int msgId) {
        WebxdcActivity running = lastInstance.get();
        // Reports false when no instance exists, when it is already finishing, or when it shows
        // another account or message. In those cases the caller has to open the app itself.
        if (running == null || running.isFinishing() || running.accountId != accountId || running.appMessage.getId() != msgId) return false;
        // FLAG_ACTIVITY_REORDER_TO_FRONT raises the existing instance of that class in the task
        // instead of creating a second one. Using running.getClass() also covers the game
        // subclass.
        from.startActivity(new Intent(from, running.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        return true;
    }

    public static void closeWebxdc(int accountId, int msgId) {
        WebxdcActivity running = lastInstance.get();
        if (running != null && running.accountId == accountId && running.appMessage.getId() == msgId) running.finish();
    }

    /** Pins a launcher shortcut that opens the app of msgId. */
    public static void addToHomeScreen(int msgId, Context context) {
        DcMsg msg = AccountHolder.getContext(context).getMsg(msgId);
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // Returns without doing anything when the launcher cannot pin shortcuts.
        if (manager == null || !manager.isRequestPinShortcutSupported()) return;
        // The name falls back to the message's filename, and the icon path falls back to icon.png.
        String name = msg.getWebxdcInfo().optString("name", msg.getFilename());
        byte[] icon = msg.getWebxdcBlob(msg.getWebxdcInfo().optString("icon", "icon.png"));
        Intent intent = new Intent(context, WebxdcActivity.class).setAction(Intent.ACTION_VIEW).putExtra("msg_id", msgId)
                .putExtra("account_id", AccountHolder.getContext(context).getAccountId());
        // The id depends only on msgId, so pinning the same message twice uses the same shortcut
        // id.
        ShortcutInfo.Builder shortcut = new ShortcutInfo.Builder(context, "webxdc-" + msgId).setShortLabel(name).setIntent(intent);
        // Without an icon blob, the shortcut is built with no icon.
        if (icon != null) shortcut.setIcon(Icon.createWithBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length)));
        manager.requestPinShortcut(shortcut.build(), null);
    }

    /** Whether leaving this screen keeps the app running (games do). */
    public boolean keepsGameAlive() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webxdc_activity);
        dcContext = AccountHolder.getContext(this);
        // Without an account_id extra, the current context's account is used.
        accountId = getIntent().getIntExtra("account_id", dcContext.getAccountId());
        appMessage = dcContext.getMsg(getIntent().getIntExtra("msg_id", 0));
        // Registered before the page loads, so showIfRunning can find this screen while it starts.
        lastInstance = new WeakReference<>(this);
        setTitle(appMessage.getWebxdcInfo().optString("name", appMessage.getFilename()));
        findViewById(R.id.webxdc_menu).setOnClickListener(this::showMenu);
        webView = findViewById(R.id.webxdc_webview);
        // DOM storage is on, and it is kept per origin. baseUrl gives each account and message its
        // own origin, so two apps do not share storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The object is exposed under the name InternalJSApi, which is the name the generated
        // webxdc.js calls.
        webView.addJavascriptInterface(new Bridge(), "InternalJSApi");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only the URL's path is looked at. The archive answers every request the page
                // makes.
                return serve(request.getUrl().getPath());
            }
        });
        String href = getIntent().getStringExtra("href");
        webView.loadUrl(baseUrl() + (href == null || href.isEmpty() ? "index.html" : href));
    }

    private String baseUrl() {
        return "https://acc" + accountId + "-msg" + appMessage.getId() + ".localhost/";
    }

    /** A file of the app's archive; webxdc.js is the API the app talks to the chat through. */
    private WebResourceResponse serve(String path) {
        // A null path or "/" serves index.html. Otherwise the leading slash is cut off, so
        // "/img/a.png" reads "img/a.png" from the archive.
        String name = path == null || path.equals("/") ? "index.html" : path.substring(1);
        byte[] data = "webxdc.js".equals(name) ? WEBXDC_JS.getBytes() : appMessage.getWebxdcBlob(name);
        // A missing file gets a 404 with an empty body.
        if (data == null) return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
        // The MIME type is guessed from the file extension, for example "style.css" gives
        // text/css. An unknown extension falls back to application/octet-stream.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new ByteArrayInputStream(data));
    }

    /**
     * The script keeps the last serial it has seen. poll fetches the updates after that serial as
     * a JSON array, advances the serial and passes each update to the listener. setUpdateListener
     * sets the starting serial, default 0, and polls once straight away. window.__webxdcUpdate
     * lets the Java side trigger a poll.
     */
    private static final String WEBXDC_JS = "window.webxdc=(()=>{let cb=null,serial=0;"
            + "const poll=()=>{const u=JSON.parse(InternalJSApi.getStatusUpdates(serial));u.forEach(x=>{serial=x.serial;cb&&cb(x);});};"
            + "window.__webxdcUpdate=poll;"
            + "return{selfAddr:InternalJSApi.selfAddr(),selfName:InternalJSApi.selfName(),"
            + "setUpdateListener:(l,s)=>{cb=l;serial=s||0;poll();return Promise.resolve();},"
            + "sendUpdate:(u,d)=>InternalJSApi.sendStatusUpdate(JSON.stringify(u),d||'')};})();";

    /** What the page's webxdc.js calls. */
    private final class Bridge {
        @JavascriptInterface
        public String selfAddr() {
            // optString returns an empty string when self_addr is absent.
            return appMessage.getWebxdcInfo().optString("self_addr");
        }

        @JavascriptInterface
        public String selfName() {
            return dcContext.getName();
        }

        @JavascriptInterface
        public boolean sendStatusUpdate(String update, String description) {
            boolean sent = dcContext.sendWebxdcStatusUpdate(appMessage.getId(), update);
            // WebView calls JavaScript-interface methods on a background thread, but the WebView
            // itself must be used on its own thread. So the poll that delivers the new update to
            // the page is posted to the view.
            webView.post(() -> webView.evaluateJavascript("window.__webxdcUpdate()", null));
            return sent;
        }

        @JavascriptInterface
        public String getStatusUpdates(int lastKnownSerial) {
            // Returns a JSON string that webxdc.js parses. lastKnownSerial limits the result to
            // newer updates.
            return dcContext.getWebxdcStatusUpdates(appMessage.getId(), lastKnownSerial);
        }
    }

    private void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 1, 0, R.string.webxdc_go_to_chat);
        popup.getMenu().add(0, 2, 0, R.string.webxdc_exit);
        // go to chat (1) and exit (2) are handled by the popup's menu callback (TaggedAdapter kind 3)
        ActionHolder holder = new ActionHolder();
        holder.itemClickListener = new MenuTarget(this, 0);
        TaggedAdapter menuCallback = new TaggedAdapter(holder, 3);
        // The clicked item is handed to the adapter together with the popup's menu, wrapped in a
        // MenuBarHolder.
        popup.setOnMenuItemClickListener(item -> menuCallback.onMenuAction(new MenuBarHolder(popup.getMenu()), item));
        popup.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityRef = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        // webView is null if onCreate stopped before the view was looked up. Destroying it
        // releases the page and its scripts.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
