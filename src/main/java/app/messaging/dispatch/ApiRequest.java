package app.messaging.dispatch;

import app.net.RpcResponse;
import app.processing.NetworkUtils;
import app.ui.ApiException;
import app.ui.FinderDetector;
import editing.ElementVisitor;
import imagezoom.SelectionItem;

import app.net.ApiClient;

import java.io.IOException;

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
     * Kind 8: POSTs the registration to host + "/register". A refusal comes back as a failed result
     * with the server's message (source) and code (extra); a network failure throws ApiException so
     * the caller retries, and an answer that is not JSON throws the lost-response IOException.
     */
    public FinderDetector send(String host) throws IOException {
        RpcResponse response;
        try {
            response = ApiClient.post(host + "/register", (String) second);
        } catch (IOException e) {
            if (!NetworkUtils.isNetworkError(e)) {
                throw e;
            }
            throw new ApiException(NetworkUtils.describeError(e), e);
        }
        if (response.error == RpcResponse.ERROR_NETWORK) {
            throw new IOException("Empty server response");
        }
        FinderDetector result = new FinderDetector();
        result.success = response.error == 0;
        result.items = response.body.optString("address", (String) first);
        result.source = response.body.optString("error");
        result.extra = response.code;
        return result;
    }
}
