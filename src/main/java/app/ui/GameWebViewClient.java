/*
 * WebView client that, after the first page load, runs a combined script in the page and hands the
 * result to WebxdcStatusCallback, which sends a status update. The script joins the prelude, the
 * game script and an inline function called with the upstream JSON array, the address and the
 * display name. That function returns a JSON string, an empty string or an error string starting
 * with ERR.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public final class GameWebViewClient extends WebViewClient {
    public final GameBubble host;
    public final String preludeScript;
    public final String gameScript;
    public final String upstreamJson;
    public final String address;
    public final String displayName;
    public final String alias;
    public final int accountId;
    public final int messageId;
    public boolean pageLoaded;

    public GameWebViewClient(GameBubble host, String preludeScript, String gameScript, String upstreamJson, String address, String displayName, String alias, int accountId, int messageId) {
        this.host = host;
        this.preludeScript = preludeScript;
        this.gameScript = gameScript;
        this.upstreamJson = upstreamJson;
        this.address = address;
        this.displayName = displayName;
        this.alias = alias;
        this.accountId = accountId;
        this.messageId = messageId;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // pageLoaded makes this one-shot: onPageFinished can fire again, for example after a
        // reload, but the script runs only once per client.
        if (!this.pageLoaded) {
            this.pageLoaded = true;
            StringBuilder sb = new StringBuilder();
            sb.append(this.preludeScript);
            // The newline-semicolon separators end each script, so a script missing its final
            // semicolon cannot merge with the next one.
            sb.append("\n;\n");
            sb.append(this.gameScript);
            sb.append("\n;\n(function(ups, me, cur){try{var s=DHS.derive(ups);var fin=function(p){try{if(DHS.headcount){var q=JSON.parse(JSON.stringify(p));q.addr=me;p.__sum=DHS.headcount(DHS.derive(ups.concat([{serial:1e12,payload:q}])))+'\u4eba';}}catch(e3){}return JSON.stringify(p);};var g=s.game&&!s.game.over?s.game:null;if(g&&DHS.isIn(g,me)){var p={t:'leave',game:g.id,rounds:g.history.length},r=g.round;if(r&&r.commits[me]&&!r.reveals[me]){try{var k=JSON.parse(localStorage.getItem('dahuashai:'+me+':'+g.id+':'+r.n)||'null');if(k&&k.dice){p.round=r.n;p.dice=k.dice;p.salt=k.salt;}}catch(e2){}}return fin(p);}if(s.lobby&&s.lobby.indexOf(me)>=0)return fin({t:'leave'});if(DHS.headcount){var n=DHS.headcount(s)+'\u4eba';if(n!==cur)return JSON.stringify({t:'card',__sum:n});}return '';}catch(e){return 'ERR '+e;}})(");
            // A null or empty upstream value becomes an empty array, so the inline function always
            // receives an array.
            sb.append((upstreamJson == null || upstreamJson.isEmpty()) ? "[]" : upstreamJson);
            sb.append(", ");
            // JSONObject.quote turns the address and name into quoted string literals, escaping
            // quotes and backslashes so they cannot break the script.
            sb.append(JSONObject.quote(this.address));
            sb.append(", ");
            sb.append(JSONObject.quote(this.displayName));
            sb.append(")");
            // The callback receives alias, not displayName, as the name it adds to the payload.
            webView.evaluateJavascript(sb.toString(), new WebxdcStatusCallback(this, this.address, this.alias, this.accountId, this.messageId, webView));
        }
    }
}
