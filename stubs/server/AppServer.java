// Stand-in for the app's own servers (account API and its fallback host, change-email, profile /
// contacts / notes, avatars, update check and APK download) and the mail server's login: one small
// HTTP server on 127.0.0.1 with in-memory state, for tests and the start command.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * start() binds an ephemeral port on 127.0.0.1 and sets the system properties app.net.ServerUrls
 * reads, so every server host the app names resolves to this server; stop() ends it. Endpoints:
 * <pre>
 * POST /check-email-exists      {address}                                  -> {success, exists}
 * POST /register-code           {address}                                  -> {success, token}
 * POST /register-code-verify    {token, code}                              -> {success, verification_token}
 * POST /register                {address, password[, verification_token]}  -> {success, address, token}
 * POST /delete-account-request  {main_email}                               -> {success, token}
 * POST /delete-account          {address, password|token}                  -> {success}
 * POST /bind-recovery-request   {main_email, recovery_email, password}     -> {success, token}
 * POST /bind-recovery-verify    {token, code, password}                    -> {success}
 * POST /change-email            {old_email, new_email, password, new_password} -> {success}
 * POST /profile                 {address, password|token[, displayname]}   -> {success, displayname}
 * POST /login                   {address, password}                        -> {success} (the mail server's login)
 * POST /contacts                {auth[, set:{addr:{name,avatar}|null}][, since]} -> {success, contacts, purged, rejected}
 * POST /contact-notes           {auth[, set:{addr:note}]}                  -> {success, notes}
 * GET  /api/avatar/{addr}       Basic auth, If-None-Match                  -> image + ETag | 304 | 404
 * PUT  /api/avatar              Basic auth, image body up to 1 MiB         -> {success, etag}
 * GET  /app-version?platform=android                                       -> latest published release
 * GET  /download/{name}                                                    -> the release's APK
 * </pre>
 * Failures answer a non-2xx status with {success:false, code, error}; codes BAD_REQUEST (400),
 * BAD_CREDENTIALS (403, not 401: the JDK's HttpURLConnection drops a 401's body in streaming
 * mode), NOT_FOUND (404), ADDRESS_TAKEN (409), BAD_CODE (400), RATE_LIMITED (429), TOO_LARGE (413). Mail the real server would send (codes, tokens) goes to {@link #mailbox}.
 */
public final class AppServer {

    /** The hosts the app's code names; each gets the system property "server." + host. */
    public static final String[] HOSTS = {"api.service.example", "mail.service.example", "api.mailprovider.example",
            "mail.example", "nimbus.example", "updates.nimbus.example"};

    /** Contact list requests one account may make per window before getting 429. */
    public static int contactsLimit = 20;
    public static long contactsWindowMs = 60_000;

    /** Last message "sent" to each address (verification codes, deletion tokens). */
    public static final Map<String, String> mailbox = Collections.synchronizedMap(new HashMap<>());

    private static HttpServer server;
    /** Guards the state below; handlers run one at a time under it. */
    private static final Object lock = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    /** Login and request tokens -> address. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String[]> recoveryRequests = new HashMap<>();
    /** Sign-up code requests: token -> {address, code}; verified: verification token -> address. */
    private static final Map<String, String[]> signUpCodes = new HashMap<>();
    private static final Map<String, String> verifiedAddresses = new HashMap<>();
    /** Addresses whose account was deleted -> time (s). */
    private static final Map<String, Long> purged = new HashMap<>();
    private static JSONObject release;
    private static byte[] releaseApk;

    private static final class Account {
        String address;
        String password;
        String displayname = "";
        String recoveryEmail;
        final Map<String, Object[]> contacts = new LinkedHashMap<>(); // addr -> {JSONObject or null, changed s}
        final Map<String, String> notes = new LinkedHashMap<>();
        final ArrayDeque<Long> contactRequests = new ArrayDeque<>();
        byte[] avatar;
        String avatarType;
        String avatarEtag;
    }

    private AppServer() {
    }

    /** Starts a fresh server with empty state and points the app's server hosts at it. */
    public static synchronized int start() throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        int port = server.getAddress().getPort();
        for (String host : HOSTS) {
            System.setProperty("server." + host, "http://127.0.0.1:" + port);
        }
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        for (String host : HOSTS) {
            System.clearProperty("server." + host);
        }
        synchronized (lock) {
            accounts.clear();
            tokens.clear();
            recoveryRequests.clear();
            signUpCodes.clear();
            verifiedAddresses.clear();
            purged.clear();
            mailbox.clear();
            release = null;
            releaseApk = null;
        }
    }

    /** Publishes a release: what /app-version describes and /download serves. */
    public static void publishRelease(String versionName, int versionCode, int minVersionCode,
            String changelog, byte[] apk) throws JSONException {
        synchronized (lock) {
            release = new JSONObject().put("latest_version", versionName).put("version_code", versionCode)
                    .put("min_version_code", minVersionCode).put("changelog", changelog);
            releaseApk = apk;
        }
    }

    private static final class Reply extends Exception {
        final int status;
        final String code;

        Reply(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
            synchronized (lock) {
                if (path.startsWith("/api/avatar")) {
                    avatar(exchange, method, path, body);
                } else if (path.equals("/app-version") && method.equals("GET")) {
                    version(exchange);
                } else if (path.startsWith("/download/") && method.equals("GET")) {
                    if (releaseApk == null || !path.equals(downloadPath())) {
                        throw new Reply(404, "NOT_FOUND", "no such file");
                    }
                    send(exchange, 200, "application/vnd.android.package-archive", releaseApk);
                } else if (method.equals("POST")) {
                    JSONObject request;
                    try {
                        request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    } catch (JSONException e) {
                        throw new Reply(400, "BAD_REQUEST", "invalid JSON");
                    }
                    sendJson(exchange, 200, post(path, request).put("success", true));
                } else {
                    throw new Reply(404, "NOT_FOUND", "unknown endpoint");
                }
            }
        } catch (Reply r) {
            try {
                sendJson(exchange, r.status, new JSONObject().put("success", false).put("code", r.code).put("error", r.getMessage()));
            } catch (JSONException e) {
                exchange.sendResponseHeaders(500, -1);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static JSONObject post(String path, JSONObject req) throws Reply, JSONException {
        JSONObject out = new JSONObject();
        switch (path) {
            case "/check-email-exists":
                return out.put("exists", accounts.containsKey(key(required(req, "address"))));
            case "/register-code": {
                String address = required(req, "address").trim();
                if (!validAddress(address)) {
                    throw new Reply(400, "BAD_REQUEST", "invalid address");
                }
                if (accounts.containsKey(key(address))) {
                    throw new Reply(409, "ADDRESS_TAKEN", "address already registered");
                }
                String token = newSecret();
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
                signUpCodes.put(token, new String[] {key(address), code});
                mailbox.put(key(address), code);
                return out.put("token", token);
            }
            case "/register-code-verify": {
                String[] request = signUpCodes.get(required(req, "token"));
                if (request == null || !request[1].equals(required(req, "code").trim())) {
                    throw new Reply(400, "BAD_CODE", "wrong or expired code");
                }
                String verification = newSecret();
                verifiedAddresses.put(verification, request[0]);
                return out.put("verification_token", verification);
            }
            case "/register": {
                String address = required(req, "address").trim();
                String password = required(req, "password");
                if (!validAddress(address) || password.length() < 6) {
                    throw new Reply(400, "BAD_REQUEST", "invalid address or password");
                }
                if (accounts.containsKey(key(address))) {
                    throw new Reply(409, "ADDRESS_TAKEN", "address already registered");
                }
                String verification = req.optString("verification_token", "");
                if (!verification.isEmpty() && !key(address).equals(verifiedAddresses.remove(verification))) {
                    throw new Reply(403, "BAD_CREDENTIALS", "address not verified");
                }
                Account account = new Account();
                account.address = address;
                account.password = password;
                accounts.put(key(address), account);
                purged.remove(key(address));
                return out.put("address", address).put("token", issueToken(address));
            }
            case "/delete-account-request": {
                Account account = existing(required(req, "main_email"));
                String token = issueToken(account.address);
                mailbox.put(account.recoveryEmail != null ? key(account.recoveryEmail) : key(account.address),
                        "delete " + account.address + ": " + token);
                return out.put("token", token);
            }
            case "/delete-account": {
                Account account = authenticate(req);
                accounts.remove(key(account.address));
                tokens.values().removeIf(a -> a.equals(key(account.address)));
                long now = now();
                purged.put(key(account.address), now);
                for (Account other : accounts.values()) {
                    if (other.contacts.containsKey(key(account.address))) {
                        other.contacts.put(key(account.address), new Object[] {null, now});
                    }
                }
                return out;
            }
            case "/bind-recovery-request": {
                Account account = checkPassword(required(req, "main_email"), required(req, "password"));
                String recovery = required(req, "recovery_email").trim();
                if (!validAddress(recovery)) {
                    throw new Reply(400, "BAD_REQUEST", "invalid recovery address");
                }
                String token = newSecret();
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
                recoveryRequests.put(token, new String[] {key(account.address), recovery, code});
                mailbox.put(key(recovery), code);
                return out.put("token", token);
            }
            case "/bind-recovery-verify": {
                String[] request = recoveryRequests.get(required(req, "token"));
                if (request == null || !request[2].equals(required(req, "code").trim())) {
                    throw new Reply(400, "BAD_CODE", "wrong or expired code");
                }
                Account account = checkPassword(request[0], required(req, "password"));
                account.recoveryEmail = request[1];
                recoveryRequests.remove(req.getString("token"));
                return out;
            }
            case "/change-email": {
                Account account = checkPassword(required(req, "old_email"), required(req, "password"));
                String newAddress = required(req, "new_email").trim();
                String newPassword = req.optString("new_password", account.password);
                if (!validAddress(newAddress) || newPassword.length() < 6) {
                    throw new Reply(400, "BAD_REQUEST", "invalid address or password");
                }
                if (!key(newAddress).equals(key(account.address)) && accounts.containsKey(key(newAddress))) {
                    throw new Reply(409, "ADDRESS_TAKEN", "address already registered");
                }
                accounts.remove(key(account.address));
                tokens.replaceAll((t, a) -> a.equals(key(account.address)) ? key(newAddress) : a);
                account.address = newAddress;
                account.password = newPassword;
                accounts.put(key(newAddress), account);
                return out;
            }
            case "/login":
                checkPassword(required(req, "address"), required(req, "password"));
                return out;
            case "/profile": {
                Account account = authenticate(req);
                if (req.has("displayname")) {
                    String name = req.optString("displayname").trim();
                    account.displayname = name.length() > 64 ? name.substring(0, 64) : name;
                }
                return out.put("displayname", account.displayname);
            }
            case "/contacts":
                return contacts(authenticate(req), req, out);
            case "/contact-notes": {
                Account account = authenticate(req);
                JSONObject set = req.optJSONObject("set");
                if (set != null) {
                    for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                        String addr = it.next();
                        account.notes.put(key(addr), set.optString(addr, "").trim());
                    }
                }
                return out.put("notes", new JSONObject(account.notes));
            }
            default:
                throw new Reply(404, "NOT_FOUND", "unknown endpoint");
        }
    }

    /**
     * Stores the entries of "set" (null deletes; invalid addresses are rejected) and answers the
     * whole list, or with "since" the entries changed since then plus the addresses purged since.
     */
    private static JSONObject contacts(Account account, JSONObject req, JSONObject out) throws Reply, JSONException {
        long nowMs = System.currentTimeMillis();
        while (!account.contactRequests.isEmpty() && account.contactRequests.peekFirst() <= nowMs - contactsWindowMs) {
            account.contactRequests.pollFirst();
        }
        if (account.contactRequests.size() >= contactsLimit) {
            throw new Reply(429, "RATE_LIMITED", "too many requests");
        }
        account.contactRequests.addLast(nowMs);
        JSONArray rejected = new JSONArray();
        JSONObject set = req.optJSONObject("set");
        if (set != null) {
            for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                String addr = it.next();
                if (!validAddress(addr.trim()) || key(addr).equals(key(account.address))) {
                    rejected.put(key(addr));
                    continue;
                }
                JSONObject entry = set.optJSONObject(addr);
                Object value = entry == null ? null
                        : new JSONObject().put("name", entry.optString("name", "")).put("avatar", entry.optString("avatar", ""));
                account.contacts.put(key(addr), new Object[] {value, now()});
            }
        }
        long since = req.optLong("since", 0);
        JSONObject contacts = new JSONObject();
        JSONArray purgedOut = new JSONArray();
        for (Map.Entry<String, Object[]> e : account.contacts.entrySet()) {
            Object value = e.getValue()[0];
            if (since > 0 ? (Long) e.getValue()[1] >= since : value != null) {
                contacts.put(e.getKey(), value == null ? JSONObject.NULL : value);
                Long purgedAt = purged.get(e.getKey());
                if (since > 0 && value == null && purgedAt != null && purgedAt >= since) {
                    purgedOut.put(e.getKey());
                }
            }
        }
        return out.put("contacts", contacts).put("purged", purgedOut).put("rejected", rejected);
    }

    /** GET /api/avatar/{addr} (If-None-Match -> 304) and PUT /api/avatar, both with Basic auth. */
    private static void avatar(HttpExchange exchange, String method, String path, byte[] body) throws Reply, IOException, JSONException {
        Account self = basicAuth(exchange.getRequestHeaders().getFirst("Authorization"));
        if (method.equals("PUT") && path.equals("/api/avatar")) {
            if (body.length == 0 || body.length > 1048576) {
                throw new Reply(body.length == 0 ? 400 : 413, body.length == 0 ? "BAD_REQUEST" : "TOO_LARGE", "image missing or too large");
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            self.avatar = body;
            self.avatarType = type == null ? "image/jpeg" : type;
            self.avatarEtag = sha256(body).substring(0, 32);
            exchange.getResponseHeaders().set("ETag", self.avatarEtag);
            sendJson(exchange, 200, new JSONObject().put("success", true).put("etag", self.avatarEtag));
            return;
        }
        if (!method.equals("GET") || !path.startsWith("/api/avatar/")) {
            throw new Reply(404, "NOT_FOUND", "unknown endpoint");
        }
        Account owner = accounts.get(key(URLDecoder.decode(path.substring("/api/avatar/".length()), StandardCharsets.UTF_8)));
        if (owner == null || owner.avatar == null) {
            throw new Reply(404, "NOT_FOUND", "no avatar");
        }
        exchange.getResponseHeaders().set("ETag", owner.avatarEtag);
        String known = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (known != null && owner.avatarEtag.equals(known.replace("W/", "").replace("\"", "").trim())) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        send(exchange, 200, owner.avatarType, owner.avatar);
    }

    private static void version(HttpExchange exchange) throws Reply, IOException, JSONException {
        String query = exchange.getRequestURI().getQuery();
        if (release == null || query == null || !query.contains("platform=android")) {
            throw new Reply(404, "NOT_FOUND", "no release for this platform");
        }
        JSONObject answer = new JSONObject(release.toString())
                .put("download_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + downloadPath());
        sendJson(exchange, 200, answer);
    }

    private static String downloadPath() {
        return "/download/app-" + release.optInt("version_code") + ".apk";
    }

    private static Account authenticate(JSONObject req) throws Reply {
        String address = required(req, "address");
        String token = req.optString("token", null);
        if (token != null) {
            if (!key(address).equals(tokens.get(token)) || !accounts.containsKey(key(address))) {
                throw new Reply(403, "BAD_CREDENTIALS", "wrong address or token");
            }
            return accounts.get(key(address));
        }
        return checkPassword(address, required(req, "password"));
    }

    private static Account basicAuth(String header) throws Reply {
        if (header == null || !header.startsWith("Basic ")) {
            throw new Reply(403, "BAD_CREDENTIALS", "authorization required");
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        String address = colon < 0 ? pair : pair.substring(0, colon);
        String secret = colon < 0 ? "" : pair.substring(colon + 1);
        if (key(address).equals(tokens.get(secret)) && accounts.containsKey(key(address))) {
            return accounts.get(key(address));
        }
        return checkPassword(address, secret);
    }

    private static Account checkPassword(String address, String password) throws Reply {
        Account account = accounts.get(key(address));
        if (account == null || !account.password.equals(password)) {
            throw new Reply(403, "BAD_CREDENTIALS", "wrong address or password");
        }
        return account;
    }

    private static Account existing(String address) throws Reply {
        Account account = accounts.get(key(address));
        if (account == null) {
            throw new Reply(404, "NOT_FOUND", "no such account");
        }
        return account;
    }

    private static String required(JSONObject req, String field) throws Reply {
        String value = req.optString(field, "");
        if (value.isEmpty()) {
            throw new Reply(400, "BAD_REQUEST", "missing " + field);
        }
        return value;
    }

    private static String issueToken(String address) {
        String token = newSecret();
        tokens.put(token, key(address));
        return token;
    }

    private static String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean validAddress(String address) {
        return address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String key(String address) {
        return address.trim().toLowerCase(Locale.ROOT);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
