/*
 * Static client for an account server. Each call builds a JSON body and posts it through
 * postToServer, then reads the reply with opt getters, so a missing field becomes false or an
 * empty string. A reply that is not valid JSON becomes an IOException. postToServer tries a
 * primary host, then retries once on a fallback host when postToHost reports a network failure as
 * an ApiException. postWithRetry instead sends an ApiRequest up to four times under one 25-second
 * deadline and returns the reply as a FinderDetector.
 */
package app.ui;

import app.dispatch.TaskDispatcher;
import app.messaging.dispatch.ApiRequest;
import app.processing.NetworkUtils;
import app.results.RecoveryResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerApi {
    /**
     * The pauses before attempts 1 and 2 of postWithRetry. Attempt 3 goes to the fallback host
     * without waiting.
     */
    public static final long[] retryDelays = {1000, 2000};
    /**
     * Holds the absolute deadline in epoch milliseconds for the current thread. It is set only
     * while ApiRequest.send runs inside postWithRetry.
     */
    public static final ThreadLocal deadline = new ThreadLocal();
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(0));
    public static final TaskDispatcher client = new TaskDispatcher(2);

    public static EmailCheckResult checkEmailExists(String address) throws IOException {
        JSONObject request = new JSONObject();
        try {
            request.put("address", address);
            JSONObject response = new JSONObject(postToServer("/check-email-exists", request));
            // A missing exists or success field reads as false, and a missing error reads as an
            // empty message.
            EmailCheckResult emailCheckResult = new EmailCheckResult();
            emailCheckResult.exists = response.optBoolean("exists");
            emailCheckResult.success = response.optBoolean("success");
            emailCheckResult.message = response.optString("error");
            return emailCheckResult;
        } catch (JSONException e) {
            throw new IOException("Invalid server response", e);
        }
    }

    /**
     * Attempts 0 to 2 use the primary host and attempt 3 uses the fallback host. An ApiException
     * leads to the next attempt while time remains. Any other IOException ends the call at once,
     * unless acceptExisting is set and NetworkUtils.isResponseLost matches, in which case the
     * address is returned as a success.
     */
    public static FinderDetector postWithRetry(String address, String data, boolean acceptExisting) throws IOException {
        ApiRequest apiRequest = new ApiRequest(8, address, data);
        long deadlineMillis = System.currentTimeMillis() + 25000;
        boolean timedOut = false;
        ApiException lastError = null;
        int attempt = 0;
        while (attempt <= 3) {
            String host = attempt < 3 ? "https://api.service.example" : "https://mail.service.example:1996";
            if (attempt > 0 && attempt < 3) {
                // The wait is capped by the time left. If attempt 2 starts 24.5 s in, it waits
                // only 500 ms, and a remainder of zero or less skips the sleep.
                long delay = Math.min(retryDelays[attempt - 1], deadlineMillis - System.currentTimeMillis());
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException unused) {
                        // Restores the interrupt flag and leaves the loop without marking a
                        // timeout, so the last ApiException is thrown.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            if (System.currentTimeMillis() < deadlineMillis) {
                ThreadLocal threadLocal = deadline;
                threadLocal.set(Long.valueOf(deadlineMillis));
                try {
                    FinderDetector result = apiRequest.send(host);
                    // When acceptExisting is set, a failed reply that isDuplicateAddress
                    // recognizes becomes a new success whose items field is the address.
                    if (!result.success && acceptExisting && isDuplicateAddress(result)) {
                        result = new FinderDetector();
                        result.success = true;
                        result.items = address;
                    }
                    return result;
                } catch (ApiException e) {
                    lastError = e;
                } catch (IOException e2) {
                    if (!acceptExisting || !NetworkUtils.isResponseLost(e2)) {
                        throw e2;
                    }
                    FinderDetector accepted = new FinderDetector();
                    accepted.success = true;
                    accepted.items = address;
                    return accepted;
                } finally {
                    // Removed on every outcome, so the thread does not carry the deadline into
                    // later work.
                    threadLocal.remove();
                }
                if (System.currentTimeMillis() < deadlineMillis) {
                    attempt++;
                    // After a failed attempt, an already existing address counts as success
                    acceptExisting = true;
                    continue;
                }
            }
            // Reached when the deadline passes before an attempt starts or right after a failure.
            // The caller then gets the timeout message, with the last ApiException as its cause.
            timedOut = true;
            break;
        }
        if (!timedOut) {
            throw lastError == null ? new ApiException("网络连接中断，请检查网络后重试", null) : lastError;
        }
        throw new ApiException("连接超时，请重试", lastError);
    }

    public static AccountServerResult requestAccountDeletion(String mainEmail) throws IOException {
        JSONObject request = new JSONObject();
        try {
            request.put("main_email", mainEmail);
            JSONObject response = new JSONObject(postToServer("/delete-account-request", request));
            AccountServerResult result = new AccountServerResult(0);
            result.error = response.optString("error");
            result.token = response.optString("token");
            result.success = response.optBoolean("success");
            return result;
        } catch (JSONException e) {
            throw new IOException("Invalid server response", e);
        }
    }

    /**
     * Only failed results count. Extra equal to ADDRESS_TAKEN is enough on its own. Otherwise
     * source must contain 1062 or, ignoring case, duplicate entry, so a source of Duplicate Entry
     * with no extra counts as a duplicate.
     */
    public static boolean isDuplicateAddress(FinderDetector result) {
        if (result.success) {
            return false;
        }
        if (!"ADDRESS_TAKEN".equals(result.extra)) {
            String message = (String) result.source;
            if (message == null) {
                return false;
            }
            if (!message.contains("1062") && !message.toLowerCase(Locale.ROOT).contains("duplicate entry")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only an ApiException switches to the fallback host. Any other IOException from the first
     * host propagates, and so does any exception from the fallback host.
     */
    public static String postToServer(String path, JSONObject body) throws IOException {
        String json = body.toString();
        try {
            return postToHost("https://api.service.example", path, json);
        } catch (ApiException unused) {
            return postToHost("https://mail.service.example:1996", path, json);
        }
    }

    public static String postToHost(String host, String path, String json) throws IOException {
        try {
            return TaskDispatcher.postJson(host, path, json);
        } catch (IOException e) {
            // IOExceptions that NetworkUtils.isNetworkError recognizes become an ApiException with
            // a described message, which is what lets postToServer fall back. Existing
            // ApiExceptions and other errors pass through unchanged.
            if ((e instanceof ApiException) || !NetworkUtils.isNetworkError(e)) {
                throw e;
            }
            throw new ApiException(NetworkUtils.describeError(e), e);
        }
    }

    /**
     * Collects the whole stream in 4 KB chunks and decodes the bytes as UTF-8 only once at the
     * end, so a character split across two chunks stays intact. The stream is closed on both
     * paths, and a failure to close after an error is attached as suppressed.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        String streamContents;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    streamContents = outputStream.toString(StandardCharsets.UTF_8.name());
                    break;
                }
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        inputStream.close();
        return streamContents;
    }

    /**
     * The password travels in the request body alongside both addresses. A missing token or error
     * reads as an empty string.
     */
    public static AccountServerResult bindRecoveryEmail(String mainEmail, String recoveryEmail, String password) throws IOException {
        JSONObject request = new JSONObject();
        try {
            request.put("main_email", mainEmail);
            request.put("recovery_email", recoveryEmail);
            request.put("password", password);
            JSONObject response = new JSONObject(postToServer("/bind-recovery-request", request));
            AccountServerResult result = new AccountServerResult(0);
            result.error = response.optString("error");
            result.token = response.optString("token");
            result.success = response.optBoolean("success");
            return result;
        } catch (JSONException e) {
            throw new IOException("Invalid server response", e);
        }
    }

    public static RecoveryResult verifyRecoveryCode(String token, String code, String password) throws IOException {
        JSONObject request = new JSONObject();
        try {
            request.put("token", token);
            request.put("code", code);
            request.put("password", password);
            JSONObject response = new JSONObject(postToServer("/bind-recovery-verify", request));
            RecoveryResult recoveryResult = new RecoveryResult();
            recoveryResult.error = response.optString("error");
            recoveryResult.success = response.optBoolean("success");
            return recoveryResult;
        } catch (JSONException e) {
            throw new IOException("Invalid server response", e);
        }
    }
}
