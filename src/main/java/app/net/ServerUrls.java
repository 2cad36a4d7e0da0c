package app.net;

/**
 * Server base addresses. The code keeps the real servers as defaults; the system property
 * "server." + host (e.g. server.api.service.example) replaces scheme, host and port of any URL on
 * that host, so tests and the start command can point the app at a local server.
 */
public final class ServerUrls {

    private ServerUrls() {
    }

    /** The URL with its origin replaced by the host's property, or unchanged when none is set. */
    public static String resolve(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        start += 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String authority = url.substring(start, end);
        int colon = authority.indexOf(':');
        String base = System.getProperty("server." + (colon < 0 ? authority : authority.substring(0, colon)));
        return base == null ? url : base + url.substring(end);
    }
}
