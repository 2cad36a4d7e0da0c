package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** The app's JSON client for its own server. */
public final class ApiClient {

    private ApiClient() {
    }

    /**
     * POSTs body as JSON to path on the account server, or on its fallback host when the primary
     * cannot be reached. Never throws: failures come back in the response's error.
     */
    public static RpcResponse call(String path, JSONObject body) {
        RpcResponse response = new RpcResponse();
        for (String host : new String[] {"https://api.service.example", "https://mail.service.example:1996"}) {
            try {
                return post(host + path, body.toString());
            } catch (IOException e) {
                // unreachable or cut off: try the fallback host
                response.error = RpcResponse.ERROR_NETWORK;
                response.code = e.getClass().getSimpleName();
            }
        }
        return response;
    }

    /**
     * POSTs json to url (through ServerUrls). A non-2xx status or "success": false gives
     * ERROR_SERVER, an answer that is not JSON ERROR_NETWORK; no answer at all throws.
     */
    public static RpcResponse post(String url, String json) throws IOException {
        RpcResponse response = new RpcResponse();
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.resolve(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            response.status = connection.getResponseCode();
            boolean ok = response.status >= 200 && response.status < 300;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            boolean parsed = false;
            try {
                response.body = new JSONObject(in == null ? "" : read(in));
                response.code = response.body.optString("code");
                parsed = true;
            } catch (Exception e) {
                // an answer that is not JSON leaves the empty body
            }
            if (!ok) {
                response.error = RpcResponse.ERROR_SERVER;
            } else if (!parsed) {
                response.error = RpcResponse.ERROR_NETWORK;
            } else {
                response.error = response.body.optBoolean("success", true) ? 0 : RpcResponse.ERROR_SERVER;
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
