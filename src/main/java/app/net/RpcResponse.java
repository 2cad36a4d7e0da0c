package app.net;

import org.json.JSONObject;

/**
 * Answer of the authenticated JSON client (ApiClient.call): error is 0 on success,
 * ERROR_SERVER when the server answered with a failure, ERROR_NETWORK when no readable answer
 * came; status is the HTTP status (0 without one), code the server's "code" field ("" without
 * one) and body the parsed JSON answer (empty when none).
 */
public final class RpcResponse {
    public static final int ERROR_SERVER = 1;
    public static final int ERROR_NETWORK = 2;

    public int error;
    public int status;
    public String code = "";
    public JSONObject body = new JSONObject();
}
