package app.messaging.dispatch;

import app.ui.FinderDetector;
import app.ui.ServerApi;
import app.ui.ServerResponseException;
import editing.ElementVisitor;
import imagezoom.SelectionItem;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 19 is an editor-tree visitor that removes the element held in second from every element it
 * visits; first holds the editor model it acts for. Kind 8 is a registration request: first the
 * address, second the JSON body, sent by send(host).
 */
public final class ApiRequest implements ElementVisitor {
    public final int kind;
    public final Object first;
    public final Object second;

    public ApiRequest(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(SelectionItem item) {
        switch (kind) {
            case 19:
                item.removeChild((SelectionItem) second);
                return;
            default:
                return;
        }
    }

    /**
     * Kind 8: POSTs the registration to host. A refusal comes back as a failed result with the
     * server's message (source) and code (extra); a network failure throws ApiException.
     */
    public FinderDetector send(String host) throws IOException {
        FinderDetector result = new FinderDetector();
        try {
            JSONObject response = new JSONObject(ServerApi.postToHost(host, "/register", (String) second));
            result.success = response.optBoolean("success");
            result.items = response.optString("address", (String) first);
            result.source = response.optString("error");
            result.extra = response.optString("code");
        } catch (ServerResponseException e) {
            result.source = e.getMessage();
            result.extra = e.code;
        } catch (JSONException e) {
            throw new IOException("Invalid server response", e);
        }
        return result;
    }
}
