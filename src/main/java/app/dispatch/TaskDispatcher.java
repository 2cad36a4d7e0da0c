/*
 * A single class implements many callback interfaces, and the int type fixed at construction picks
 * which branch each callback runs. For example, type 27 reports a player release timeout and type
 * 23 reads transport contexts from SQLite. The class also holds a static JSON POST helper with
 * deadline-aware timeouts and server error mapping. createStateHolder pairs the requested library
 * versions with a lazily created shared ActionDispatcher. The only state in an instance is type.
 */
package app.dispatch;

import ui.click.ConnectionCloser;

import media.track.TrackBundle;

import app.ui.ServerApi;
import app.ui.ServerResponseException;

import media.extractor.Extractor;

import app.actions.ActionHandler;
import app.actions.ActionParams;
import app.actions.PlayerListener;

import app.processing.Allocator;
import app.processing.StateSource;

import app.allocation.AllocatorFactory;

import media.session.SessionInfo;

import viewcompat.InsetsListener;
import viewcompat.AppState;

import media.util.EventSet;
import media.util.ListenerEvent;
import media.util.SessionListener;
import media.util.TrackSource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Observer;

import media.metadata.MetadataSink;

import media.output.MetadataReceiver;

import media.text.CommandSupport;

import app.results.ActionCallbacks;
import app.results.ActionItem;

import app.priority.PriorityMapper;

import media.player.DecoderFactory;
import media.player.CallbackWrapper;
import media.player.MediaSourceInfo;
import media.player.PlaybackFailure;
import media.player.PlaybackEventListener;

import media.source.MediaSourceListener;

import app.messaging.MessageHandler;

import graphics.EdgeInsets;

import app.collect.IntArrayUtils;

import media.info.TrackInfo;

import app.errors.ReleaseTimeoutException;

import app.connection.ConnectionListener;

import app.bridge.BridgeListener;

import app.calls.webrtc.StatsFormatter;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.webrtc.RTCStatsCollectorCallback;

public final class TaskDispatcher implements ConnectionListener, RTCStatsCollectorCallback, InsetsListener, ActionCallbacks, BridgeListener, PlayerListener, Observer, DecoderFactory, MetadataSink, MetadataReceiver, CommandSupport, MessageHandler, ListenerEvent, SessionListener {
    /**
     * Chooses the branch in every switch below and is never changed after construction.
     */
    public final int type;

    public TaskDispatcher(int i) {
        this.type = i;
    }

    /**
     * The object argument is not stored, so only the type is kept.
     */
    public TaskDispatcher(Object obj, int i) {
        this.type = i;
    }

    /**
     * Sends jsonBody as a UTF-8 POST to url followed directly by path, and returns the body of a
     * 2xx response. A non-2xx response throws ServerResponseException, and a blank body throws
     * IOException. Checked exceptions reach the caller unwrapped through sneakyThrow.
     */
    public static String postJson(String url, String path, String jsonBody) throws java.io.IOException {
        String serverUrl = url;
        String urlPath = path;
        String body = jsonBody;
        java.net.HttpURLConnection connection = null;
        java.util.concurrent.Future<?> deadlineAbort = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(app.net.ServerUrls.resolve(serverUrl.concat(urlPath))).openConnection();
            connection.setRequestMethod("POST");
            // A pending deadline caps both timeouts and aborts the connection once it passes.
            Long deadline = (Long) ServerApi.deadline.get();
            // read is passed to setConnectTimeout and timeoutMs to setReadTimeout, giving defaults
            // of 6000 ms and 10000 ms.
            int read = 6000;
            int timeoutMs = 10000;
            if (deadline != null) {
                // Each timeout is capped by the time left: 2500 ms remaining gives 2500 and 2500,
                // while 8000 ms remaining gives 6000 and 8000.
                long remainingMs = deadline - System.currentTimeMillis();
                // A deadline that has already passed fails here, before any bytes are written.
                if (remainingMs <= 0) throw new java.net.SocketTimeoutException("deadline reached");
                read = (int) Math.min(6000, remainingMs);
                timeoutMs = (int) Math.min(10000, remainingMs);
                // Schedules a ConnectionCloser to run when the remaining time elapses. The finally
                // block cancels it if the call ends first.
                deadlineAbort = ServerApi.scheduler.schedule(new ConnectionCloser(connection, 17), remainingMs, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            connection.setConnectTimeout(read);
            connection.setReadTimeout(timeoutMs);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The fixed length is the UTF-8 byte count, not the character count, so a two-byte
            // character such as é adds 2.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(bytes);
            }
            int code = connection.getResponseCode();
            // A non-2xx status reads the error stream. That stream may be null, which becomes ""
            // and then triggers the empty-response IOException.
            InputStream inputStream = (code < 200 || code >= 300) ? connection.getErrorStream() : connection.getInputStream();
            String response = inputStream == null ? "" : ServerApi.readStream(inputStream);
            // A whitespace-only body counts as empty even on a 2xx, so a 204 with no body throws.
            if (response.trim().isEmpty()) throw new java.io.IOException("Empty server response");
            if (code < 200 || code >= 300) {
                String errorCode = "";
                try {
                    // A body that is not a JSON object leaves errorCode as "". optString also
                    // returns "" when the "code" field is missing.
                    errorCode = new org.json.JSONObject(response.trim()).optString("code");
                } catch (org.json.JSONException ignored) {
                }
                String rawMessage = !response.trim().isEmpty() ? response.trim() : "Request failed";
                String message = rawMessage;
                try {
                    // message stays as the trimmed body unless the JSON has a non-blank "error"
                    // field.
                    String parsedMessage = new org.json.JSONObject(response.trim()).optString("error");
                    if (!parsedMessage.trim().isEmpty()) {
                        message = parsedMessage;
                    }
                } catch (org.json.JSONException ignored) {
                }
                // For example, a 400 with {"code":"X","error":"bad"} throws
                // ServerResponseException(400, "X", "bad").
                throw new ServerResponseException(code, errorCode, message);
            }
            return response;
        } catch (Throwable error) {
            // Every throwable, including the exceptions thrown above, is rethrown as is, not
            // wrapped.
            throw sneakyThrow(error);
        } finally {
            // cancel(false) stops a pending abort without interrupting one already running. It
            // runs on success and on failure alike.
            if (deadlineAbort != null) {
                deadlineAbort.cancel(false);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Type 27 passes a PlaybackFailure wrapping a ReleaseTimeoutException to onError, and every
     * other type calls onEvent instead.
     */
    @Override
    public void onResult(Object player) {
        switch (this.type) {
            case 27:
                PlaybackEventListener player2 = (PlaybackEventListener) player;
                player2.onError(new PlaybackFailure(2, new ReleaseTimeoutException("Player release timed out."), 1003));
                return;
            default:
                ((PlaybackEventListener) player).onEvent();
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 23:
                ArrayList arrayList = new ArrayList();
                // The join with events plus DISTINCT lists each context that has at least one
                // event exactly once, and leaves out contexts with no events.
                Cursor query = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    while (query.moveToNext()) {
                        Allocator builder = AllocatorFactory.create();
                        builder.setBackendName(query.getString(1));
                        builder.priority = PriorityMapper.fromValue(query.getInt(2));
                        String string = query.getString(3);
                        // The extras column holds Base64 text decoded with flag 0, Base64.DEFAULT.
                        // A null column stays null, not an empty array.
                        builder.extras = string == null ? null : Base64.decode(string, 0);
                        arrayList.add(builder.build());
                    }
                } finally {
                    // The cursor is closed in finally, even when building an Allocator throws.
                    query.close();
                }
                return arrayList;
            default:
                return new MediaSourceListener((TrackSource) obj);
        }
    }

    /**
     * Returns false for every command combination, whatever the type.
     */
    @Override
    public boolean isSupported(int primaryCommand, int secondaryCommand, int tertiaryCommand, int quaternaryCommand, int quinaryCommand) {
        return false;
    }

    @Override
    public void onCallStarted() {
        // Neither branch does anything, so the call has no effect for any type.
        switch (this.type) {
            case 6:
                return;
            default:
                return;
        }
    }

    @Override
    public MediaSourceInfo fromBundle(android.os.Bundle bundle) {
        switch (this.type) {
            case 19:
                Bundle bundle2 = bundle.getBundle(SessionInfo.KEY_TRACK_BUNDLE);
                // The getClass() calls here and on the int array throw NullPointerException when
                // the key is absent, before any parsing.
                bundle2.getClass();
                TrackBundle trackBundle = (TrackBundle) TrackBundle.CREATOR.fromBundle(bundle2);
                int[] intArray = bundle.getIntArray(SessionInfo.KEY_VALUES);
                intArray.getClass();
                return new SessionInfo(trackBundle, IntArrayUtils.toList(intArray));
            default:
                return new TrackInfo(bundle.getInt(TrackInfo.KEY_FIRST_INT, -1), bundle.getInt(TrackInfo.KEY_SECOND_INT, -1), bundle.getInt(TrackInfo.KEY_THIRD_INT, -1), bundle.getByteArray(TrackInfo.KEY_BYTES));
        }
    }

    @Override
    public void invokeAction(ActionHandler handler, ActionParams params) {
        // Types 10 to 13 map to started, finished, cancelled and paused, and any other type
        // resumes. Params are not passed for pause or resume.
        switch (this.type) {
            case 10:
                handler.onStarted(params);
                return;
            case 11:
                handler.onFinished(params);
                return;
            case 12:
                handler.onCancelled(params);
                return;
            case 13:
                handler.onPaused();
                return;
            default:
                handler.onResumed();
                return;
        }
    }

    @Override
    public void onEvent(Object networkError) {
        // The cast runs for every type, so an argument that is not an ActionItem throws
        // ClassCastException.
        ActionItem menuItem = (ActionItem) networkError;
        switch (this.type) {
            case 4:
                int itemId = menuItem.itemId;
                return;
            default:
                return;
        }
    }

    /**
     * Type 8 returns FlacExtractor's single-int constructor, but only when
     * FlacLibrary.isAvailable() returns TRUE, and null otherwise. Other types return
     * MidiExtractor's no-argument constructor. The classes are looked up by name, so a missing
     * class throws ClassNotFoundException.
     */
    public final java.lang.reflect.Constructor createExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException {
        switch (this.type) {
            case 8:
                boolean isAvailable = Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", new Class[0]).invoke(null, new Object[0]));
                java.lang.reflect.Constructor constructor = null;
                if (isAvailable) {
                    constructor = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(Integer.TYPE);
                }
                return constructor;
            default:
                // A null parameter-type array is treated as empty, which selects the no-argument
                // constructor.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor(null);
        }
    }

    @Override
    public Object createStateHolder(StateSource sourceImpl) {
        // Collects every LibraryVersion that sourceImpl holds. These become the fixed summary of
        // the returned LibraryVersionList.
        Set requestingLibraries = sourceImpl.getAll(LibraryVersion.class);
        // Lazily creates the shared dispatcher with double-checked locking.
        ActionDispatcher cache = ActionDispatcher.instance;
        if (cache == null) {
            synchronized (ActionDispatcher.class) {
                // The field is read again under the lock, so two threads that both saw null still
                // create only one instance.
                cache = ActionDispatcher.instance;
                if (cache == null) {
                    cache = new ActionDispatcher(0);
                    ActionDispatcher.instance = cache;
                }
            }
        }
        return new LibraryVersionList(requestingLibraries, cache);
    }

    @Override
    public AppState onApplyWindowInsets(android.view.View view, AppState insets) {
        switch (this.type) {
            case 3:
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
                return insets;
            default:
                EdgeInsets bars = insets.impl.getInsets(519);
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
        }
    }

    /**
     * Every type wraps the runnable in a CallbackWrapper and hands it to the listener's onEvents.
     */
    @Override
    public void attachSink(Object playerObj, EventSet runnable) {
        ((PlaybackEventListener) playerObj).onEvents(new CallbackWrapper(runnable));
    }

    @Override
    public void onStatsDelivered(org.webrtc.RTCStatsReport report) {
        try {
            java.util.Map<String, org.webrtc.RTCStats> map = report.getStatsMap();
            StringBuilder logLine = new StringBuilder("stats:");
            String pairId = null;
            for (org.webrtc.RTCStats stats : map.values()) {
                String type = stats.getType();
                Object kind = stats.getMembers().get("kind");
                // Falls back to "mediaType" when "kind" is absent. If both are absent,
                // String.valueOf gives "null", which is not "audio".
                if (kind == null) kind = stats.getMembers().get("mediaType");
                boolean audio = "audio".equals(String.valueOf(kind));
                // Only audio RTP and media-source entries are logged. Transport entries are read
                // whatever their kind.
                if ("outbound-rtp".equals(type) && audio) {
                    logLine.append(" out[bytesSent=").append(StatsFormatter.memberValue(stats, "bytesSent")).append(" packetsSent=");
                    logLine.append(StatsFormatter.memberValue(stats, "packetsSent")).append(']');
                } else if ("inbound-rtp".equals(type) && audio) {
                    logLine.append(" in[bytesReceived=").append(StatsFormatter.memberValue(stats, "bytesReceived")).append(" packetsReceived=");
                    logLine.append(StatsFormatter.memberValue(stats, "packetsReceived")).append(" packetsLost=");
                    logLine.append(StatsFormatter.memberValue(stats, "packetsLost")).append(" audioLevel=");
                    logLine.append(StatsFormatter.memberValue(stats, "audioLevel")).append(']');
                } else if ("media-source".equals(type) && audio) {
                    logLine.append(" src[audioLevel=").append(StatsFormatter.memberValue(stats, "audioLevel")).append(']');
                } else if ("transport".equals(type)) {
                    Object selected = stats.getMembers().get("selectedCandidatePairId");
                    // When several transports exist, the last one iterated sets pairId.
                    if (selected != null) pairId = String.valueOf(selected);
                }
            }
            // The transport's selected pair is preferred. Failing that, the first candidate pair
            // that is nominated and "succeeded", in map iteration order, is used.
            org.webrtc.RTCStats selectedPair = pairId != null ? map.get(pairId) : null;
            if (selectedPair == null) {
                for (org.webrtc.RTCStats stats : map.values()) {
                    if ("candidate-pair".equals(stats.getType()) && Boolean.TRUE.equals(stats.getMembers().get("nominated")) && "succeeded".equals(String.valueOf(stats.getMembers().get("state")))) {
                        selectedPair = stats;
                        break;
                    }
                }
            }
            if (selectedPair != null) {
                // A missing candidate id looks up the key "null". When that finds nothing, the
                // side prints "-".
                org.webrtc.RTCStats local = map.get(String.valueOf(selectedPair.getMembers().get("localCandidateId")));
                org.webrtc.RTCStats remote = map.get(String.valueOf(selectedPair.getMembers().get("remoteCandidateId")));
                // Each side is rendered as candidateType/protocol.
                logLine.append(" pair[local=")
                        .append(local != null ? StatsFormatter.memberValue(local, "candidateType") + "/" + StatsFormatter.memberValue(local, "protocol") : "-")
                        .append(" remote=")
                        .append(remote != null ? StatsFormatter.memberValue(remote, "candidateType") + "/" + StatsFormatter.memberValue(remote, "protocol") : "-")
                        .append(" state=");
                logLine.append(StatsFormatter.memberValue(selectedPair, "state")).append(']');
            } else {
                logLine.append(" pair[none]");
            }
            android.util.Log.i("m", logLine.toString());
        } catch (Exception parseError) {
            android.util.Log.w("m", "stats: parse failed: " + parseError);
        }
    }

    @Override
    public void onChanged(Object stateObj) {
        switch (this.type) {
            case 16:
                List list = (List) stateObj;
                Log.d("CallActivity", new StringBuilder("Available endpoints updated, count: ").append(list != null ? list.size() : 0).toString());
                return;
            default:
                Boolean onTurn = (Boolean) stateObj;
                if (onTurn != null) {
                    Log.d("CallActivity", "TURN relay is " + (onTurn ? "being used" : "NOT being used"));
                    return;
                }
                return;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs and the original throwable
        // propagates. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
