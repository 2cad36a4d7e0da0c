package app.processing;

import android.graphics.Typeface;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Network failure helpers for the account server client, and the base of the font load
 * callbacks (onFontLoaded / onFontLoadError).
 */
public abstract class NetworkUtils {

    public abstract void onFontLoadError(int reason);

    public abstract void onFontLoaded(Typeface typeface, boolean synchronous);

    /** True when e or a cause is a connection failure: unreachable host, refused, timeout, reset, TLS. */
    public static boolean isNetworkError(IOException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof NoRouteToHostException
                    || t instanceof InterruptedIOException || t instanceof SocketException || t instanceof SSLException) {
                return true;
            }
        }
        return false;
    }

    /** True when the request went out but no answer came back (empty or cut-off response). */
    public static boolean isResponseLost(IOException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (t instanceof EOFException || "Empty server response".equals(message)
                    || (message != null && message.contains("unexpected end of stream"))) {
                return true;
            }
        }
        return false;
    }

    /** The message shown for a network failure. */
    public static String describeError(IOException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof NoRouteToHostException) {
                return "无法连接服务器，请检查网络后重试";
            }
            if (t instanceof InterruptedIOException) {
                return "连接超时，请重试";
            }
        }
        return "网络错误：" + e.getMessage();
    }
}
