package errors;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import javax.net.ssl.SSLException;

/** Names the kind of a failed server request for the result's error detail. */
public final class ErrorClassifier {

    private ErrorClassifier() {
    }

    /** True when the failure is a network failure detailOf can name. */
    public static boolean hasDetail(Exception e) {
        return detailOf(e) != null;
    }

    /** "timeout", "unknown_host", "connect", "tls" or "network" for I/O failures; null otherwise. */
    public static String detailOf(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return "timeout";
        }
        if (e instanceof UnknownHostException) {
            return "unknown_host";
        }
        if (e instanceof ConnectException) {
            return "connect";
        }
        if (e instanceof SSLException) {
            return "tls";
        }
        return e instanceof java.io.IOException ? "network" : null;
    }
}
