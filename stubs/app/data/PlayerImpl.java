// Stand-in for the bundled media library: the player. Plays WAV (PCM) media items: the WAV extractor reads the
// samples on a playback thread and the audio renderer writes them to an AudioTrack. The same class also serves as
// a standalone clock (constructed with a clock only).
package app.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import app.common.TrackGroupArray;
import app.config.PlayerConfig;
import app.media.MediaTimeline;
import app.media.SinglePeriodTimeline;
import app.media.TimelinePeriod;
import app.media.VideoSize;
import app.messaging.dispatch.PlayerEventListener;
import app.model.PlaybackParameters;
import app.playback.MediaClockRenderer;
import app.source.MediaPeriodId;
import app.state.Timeline;
import app.tasks.DefaultDataSourceFactory;
import app.tasks.ListenerList;
import common.Player;
import common.PlayerCommands;
import common.Tracks;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PlayerImpl implements Player, g3.u0_2, PlayerConfig {
    private static final long TIME_UNSET = -9223372036854775807L;

    // ---- Standalone clock role ----

    private final DefaultDataSourceFactory clock;
    private final TrackGroupArray secondClock;
    /** The clock's parameters: a PlaybackParameters (or an app.state.Timeline for the second clock copy). */
    public Object parameters;
    private boolean clockStarted;
    private long baseUs;
    private long baseElapsedMs;

    /** A standalone clock driven by clock. */
    public PlayerImpl(DefaultDataSourceFactory clock) {
        this.clock = clock;
        this.secondClock = null;
        this.parameters = PlaybackParameters.DEFAULT;
        this.context = null;
        this.renderers = new Renderer[0];
        this.audioRenderer = null;
        this.appHandler = null;
        this.playbackThread = null;
        this.playbackHandler = null;
    }

    /** A standalone clock driven by the second clock copy. */
    public PlayerImpl(TrackGroupArray clock) {
        this.clock = null;
        this.secondClock = clock;
        this.parameters = Timeline.DEFAULT;
        this.context = null;
        this.renderers = new Renderer[0];
        this.audioRenderer = null;
        this.appHandler = null;
        this.playbackThread = null;
        this.playbackHandler = null;
    }

    private long elapsedRealtime() {
        return clock != null ? clock.elapsedRealtime() : secondClock.elapsedRealtime();
    }

    private float clockSpeed() {
        return parameters instanceof PlaybackParameters ? ((PlaybackParameters) parameters).speed
                : ((Timeline) parameters).speed;
    }

    /** Starts the clock from its current position. */
    public void start() {
        if (!clockStarted) {
            baseElapsedMs = elapsedRealtime();
            clockStarted = true;
        }
    }

    /** Stops the clock at its current position. */
    public void stop() {
        if (clockStarted) {
            resetPosition(getPositionUs());
            clockStarted = false;
        }
        if (playbackHandler != null) {
            stopPlayback();
        }
    }

    /** Moves the clock to positionUs. */
    public void resetPosition(long positionUs) {
        baseUs = positionUs;
        if (clockStarted) {
            baseElapsedMs = elapsedRealtime();
        }
    }

    /** The clock's position: it advances at the parameters' speed while started. */
    public long getPositionUs() {
        long positionUs = baseUs;
        if (clockStarted) {
            long elapsedMs = elapsedRealtime() - baseElapsedMs;
            positionUs += (long) (elapsedMs * 1000L * clockSpeed());
        }
        return positionUs;
    }

    /** New parameters; the clock keeps its position and continues at the new speed. */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (clockStarted) {
            resetPosition(getPositionUs());
        }
        this.parameters = playbackParameters;
        if (audioRenderer != null) {
            audioRenderer.setPlaybackParameters(playbackParameters);
        }
    }

    /** New parameters for the second clock copy. */
    public void setTimeline(Timeline timeline) {
        if (clockStarted) {
            resetPosition(getPositionUs());
        }
        this.parameters = timeline;
    }

    // ---- Player role ----

    public final Context context;
    public final Renderer[] renderers;
    public final MediaClockRenderer audioRenderer;
    public final ListenerList listeners = new ListenerList();
    public final PlayerEventListener analyticsCollector = new PlayerEventListener();
    public final PlayerListener componentListener = new PlayerListener(this);
    public final List<SourceHolder> mediaSourceHolders = new ArrayList<>();
    public final TimelinePeriod period = new TimelinePeriod();
    public PlaybackInfo playbackInfo =
            new PlaybackInfo(MediaTimeline.EMPTY, new MediaPeriodId(new Object(), 0), 0, 0, STATE_IDLE, false, null);
    /** Operations sent to the playback thread and not yet acknowledged. */
    public int pendingOperationAcks;
    public boolean pendingDiscontinuity;
    public int pendingDiscontinuityReason;
    /** Window index shown while operations are pending, or -1. */
    public int maskingWindowIndex = -1;
    /** Position shown while a seek is pending. */
    public long maskingWindowPositionMs;
    public VideoSize videoSize = VideoSize.UNKNOWN;
    public media.common.MediaItem mediaItem;

    private final Handler appHandler;
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;
    // Playback thread state.
    private x1.WavExtractor extractor;
    private P0.StreamExtractorInput input;
    private media.extractor.SeekMap seekMap;
    private boolean inputEnded;
    private boolean released;
    /** The state as the playback thread sees it; every update carries it to the app thread. */
    private PlaybackInfo internalInfo = playbackInfo;

    /** A player with one audio renderer that writes to its own audio sink. */
    public PlayerImpl(Context context) {
        this(context, new Renderer[] {newAudioRenderer(context)});
    }

    private static Renderer newAudioRenderer(Context context) {
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        audio.AudioSink sink = new audio.AudioSink(null, handler, audio.OutputCapabilities.PCM, audio.AudioTrackBufferSizes.FOUR_TIMES_MINIMUM);
        return new MediaClockRenderer(context, new app.audio.AudioCapabilities(context), handler, null, sink);
    }

    /** A player over the given renderers; the first audio renderer plays the samples. */
    public PlayerImpl(Context context, Renderer[] renderers) {
        this.clock = DefaultDataSourceFactory.DEFAULT;
        this.secondClock = null;
        this.parameters = PlaybackParameters.DEFAULT;
        this.context = context;
        this.renderers = renderers;
        MediaClockRenderer audio = null;
        for (Renderer renderer : renderers) {
            if (audio == null && renderer instanceof MediaClockRenderer) {
                audio = (MediaClockRenderer) renderer;
            }
        }
        this.audioRenderer = audio;
        this.appHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.playbackThread = new HandlerThread("PlaybackThread");
        playbackThread.start();
        this.playbackHandler = new Handler(playbackThread.getLooper());
    }

    /** Sets the item to play; prepare() loads it. */
    public void setMediaItem(media.common.MediaItem item) {
        this.mediaItem = item;
        Object uid = new Object();
        mediaSourceHolders.clear();
        mediaSourceHolders.add(new SourceHolder(uid, MediaTimeline.EMPTY));
        PlaybackInfo info = new PlaybackInfo(MediaTimeline.EMPTY, new MediaPeriodId(uid, 0), 0, 0, STATE_IDLE,
                playbackInfo.playWhenReady, null);
        playbackInfo = info;
        sendToPlaybackThread(() -> {
            closeItem();
            return info;
        });
    }

    @Override
    public void prepare() {
        if (mediaItem == null || playbackInfo.playbackState != STATE_IDLE) {
            return;
        }
        media.common.MediaItem item = mediaItem;
        updatePlaybackInfo(playbackInfo.withState(STATE_BUFFERING, null), 0, false, 0, TIME_UNSET, -1, false);
        sendToPlaybackThread(() -> openItem(item, 0));
    }

    @Override
    public void play() {
        q(true);
    }

    @Override
    public void pause() {
        q(false);
    }

    @Override
    public void q(boolean playWhenReady) {
        if (playbackInfo.playWhenReady == playWhenReady) {
            return;
        }
        updatePlaybackInfo(playbackInfo.withPlayWhenReady(playWhenReady), 0, false, 0, TIME_UNSET, -1, false);
        sendToPlaybackThread(() -> {
            if (playWhenReady && internalInfo.playbackState == STATE_READY) {
                startRendering();
            } else if (!playWhenReady) {
                stopRendering();
            }
            return internalInfo.withPlayWhenReady(playWhenReady);
        });
    }

    private void stopPlayback() {
        updatePlaybackInfo(new PlaybackInfo(playbackInfo.timeline, playbackInfo.periodId, 0, 0, STATE_IDLE,
                playbackInfo.playWhenReady, null), 0, false, 0, TIME_UNSET, -1, false);
        sendToPlaybackThread(() -> {
            closeItem();
            return new PlaybackInfo(internalInfo.timeline, internalInfo.periodId, 0, 0, STATE_IDLE,
                    internalInfo.playWhenReady, null);
        });
    }

    @Override
    public void seekTo(long positionMs) {
        if (playbackInfo.playbackState == STATE_IDLE || mediaItem == null) {
            return;
        }
        maskingWindowIndex = 0;
        maskingWindowPositionMs = Math.max(0, positionMs);
        media.common.MediaItem item = mediaItem;
        long positionUs = maskingWindowPositionMs * 1000L;
        sendToPlaybackThread(() -> {
            PlaybackInfo info = openItem(item, positionUs);
            return info;
        }, true);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        listeners.holders.clear();
        playbackHandler.post(() -> {
            closeItem();
            for (Renderer renderer : renderers) {
                renderer.release();
            }
            playbackThread.quitSafely();
        });
    }

    @Override
    public void onAudioBecomingNoisy() {
        pause();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** A renderer or the sink failed: playback stops and the listeners get the error. */
    public void onPlaybackError(Exception error) {
        playbackHandler.post(() -> failPlayback(error));
    }

    private void failPlayback(Exception error) {
        closeItem();
        internalInfo = internalInfo.withState(STATE_IDLE, error);
        postUpdate(0, false);
    }

    // Getters.

    @Override
    public PlayerCommands getAvailableCommands() {
        boolean seekable = !playbackInfo.timeline.isEmpty() && seekMap != null && seekMap.b();
        // 7: seek to previous, which restarts the only item.
        return seekable ? new PlayerCommands(1, 2, 3, 4, 5, 7, 11, 12, 16, 17, 18)
                : new PlayerCommands(1, 2, 3, 16, 17, 18);
    }

    @Override
    public boolean isCommandAvailable(int command) {
        return getAvailableCommands().contains(command);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playbackInfo.playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackInfo.playbackState;
    }

    @Override
    public int getPlaybackSuppressionReason() {
        // Always 0 in this stub, so isPlaying never sees suppressed playback; the library's player
        // reports a reason here, such as a transient loss of audio focus.
        return 0;
    }

    @Override
    public Tracks getMediaMetadata() {
        return mediaItem == null ? Tracks.EMPTY : new Tracks(mediaItem.title, mediaItem.artist);
    }

    @Override
    public boolean isPlaying() {
        return playbackInfo.playbackState == STATE_READY && playbackInfo.playWhenReady && getPlaybackSuppressionReason() == 0;
    }

    @Override
    public boolean isPlayingAd() {
        return playbackInfo.periodId.isAd();
    }

    @Override
    public boolean isCurrentItemDynamic() {
        // Always false in this stub; the library's player answers from the current window of its
        // timeline, which is dynamic for live streams.
        return false;
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return audioRenderer != null ? audioRenderer.getPlaybackParameters() : (PlaybackParameters) parameters;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getCurrentPosition() {
        if (pendingOperationAcks > 0 && maskingWindowIndex != -1) {
            return maskingWindowPositionMs;
        }
        int state = playbackInfo.playbackState;
        if (state == STATE_IDLE || playbackInfo.timeline.isEmpty()) {
            return playbackInfo.positionUs / 1000L;
        }
        long positionUs = audioRenderer != null ? audioRenderer.getPositionUs() : getPositionUs();
        long durationUs = ((SinglePeriodTimeline) playbackInfo.timeline).durationUs;
        if (durationUs != TIME_UNSET) {
            positionUs = Math.min(positionUs, durationUs);
        }
        return positionUs / 1000L;
    }

    @Override
    public long getDuration() {
        if (playbackInfo.timeline.isEmpty()) {
            return TIME_UNSET;
        }
        long durationUs = playbackInfo.timeline.getPeriod(0, period).durationUs;
        return durationUs == TIME_UNSET ? TIME_UNSET : durationUs / 1000L;
    }

    // State updates (app thread).

    /**
     * Applies a new state and tells the listeners what changed: a position discontinuity (with its
     * reason), the playback state, play-when-ready, is-playing and any new error.
     */
    public void updatePlaybackInfo(PlaybackInfo newInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityWindowStartPositionUs, int mediaItemTransitionReason,
            boolean repeatCurrentMediaItem) {
        PlaybackInfo oldInfo = playbackInfo;
        boolean wasPlaying = isPlaying();
        playbackInfo = newInfo;
        if (pendingOperationAcks == 0) {
            maskingWindowIndex = -1;
        }
        if (positionDiscontinuity) {
            listeners.sendEvent(11, l -> ((Listener) l).onPositionDiscontinuity(discontinuityReason));
        }
        if (newInfo.error != null && newInfo.error != oldInfo.error) {
            listeners.sendEvent(10, l -> ((Listener) l).onPlayerError(newInfo.error));
        }
        if (newInfo.playWhenReady != oldInfo.playWhenReady) {
            listeners.sendEvent(5, l -> ((Listener) l).onPlayWhenReadyChanged(newInfo.playWhenReady));
        }
        if (newInfo.playbackState != oldInfo.playbackState) {
            listeners.sendEvent(4, l -> ((Listener) l).onPlaybackStateChanged(newInfo.playbackState));
        }
        boolean playing = isPlaying();
        if (playing != wasPlaying) {
            listeners.sendEvent(7, l -> ((Listener) l).onIsPlayingChanged(playing));
        }
    }

    /** Applies an update from the playback thread once every pending operation is acknowledged. */
    private void handleUpdate(PlaybackInfoUpdate update) {
        pendingOperationAcks -= update.operationAcks;
        if (update.hasDiscontinuity) {
            pendingDiscontinuity = true;
            pendingDiscontinuityReason = update.discontinuityReason;
        }
        if (pendingOperationAcks == 0) {
            PlaybackInfo info = (PlaybackInfo) update.playbackInfo;
            if (!info.timeline.isEmpty() && !mediaSourceHolders.isEmpty()) {
                mediaSourceHolders.get(0).timeline = info.timeline;
            }
            boolean discontinuity = pendingDiscontinuity;
            pendingDiscontinuity = false;
            updatePlaybackInfo(info, 1, discontinuity, pendingDiscontinuityReason, info.startPositionUs, -1, false);
        }
    }

    // Playback thread.

    private interface PlaybackWork {
        PlaybackInfo run() throws Exception;
    }

    private void sendToPlaybackThread(PlaybackWork work) {
        sendToPlaybackThread(work, false);
    }

    /** Runs work on the playback thread; its resulting state (if any) comes back as an update. */
    private void sendToPlaybackThread(PlaybackWork work, boolean seek) {
        if (released) {
            return;
        }
        pendingOperationAcks++;
        playbackHandler.post(() -> {
            try {
                internalInfo = work.run();
            } catch (Exception e) {
                closeItem();
                internalInfo = internalInfo.withState(STATE_IDLE, e);
            }
            postUpdate(1, seek);
        });
    }

    /** Sends the playback thread's state to the app thread, acknowledging acks operations. */
    private void postUpdate(int acks, boolean seek) {
        PlaybackInfoUpdate update = new PlaybackInfoUpdate(internalInfo);
        update.operationAcks = acks;
        update.hasDiscontinuity = seek;
        update.discontinuityReason = 1;
        appHandler.post(() -> handleUpdate(update));
    }

    /** Opens the item and reads its header; playback starts at positionUs. */
    private PlaybackInfo openItem(media.common.MediaItem item, long positionUs) throws IOException {
        closeItem();
        if (audioRenderer == null) {
            throw new IllegalStateException("No audio renderer");
        }
        ContentResolver resolver = context.getContentResolver();
        long length = lengthOf(resolver, item.uri);
        P0.StreamExtractorInput headerInput = new P0.StreamExtractorInput(open(resolver, item.uri), 0, length);
        List<media.extractor.SeekMap> seekMaps = new ArrayList<>();
        x1.WavExtractor wav = new x1.WavExtractor(new P0.r_2() {
            @Override
            public media.extractor.TrackOutput p_3(int id, int type) {
                return audioRenderer;
            }

            @Override
            public void l() {
            }

            @Override
            public void u(media.extractor.SeekMap map) {
                seekMaps.add(map);
            }
        });
        audioRenderer.resetPosition(0);
        wav.readHeaders(headerInput);
        media.extractor.SeekMap map = seekMaps.isEmpty() ? null : seekMaps.get(0);
        long durationUs = map != null ? map.f() : TIME_UNSET;
        long startUs = 0;
        if (positionUs > 0 && map != null) {
            media.extractor.SeekPoint point = map.e(positionUs).first;
            headerInput.close();
            InputStream stream = open(resolver, item.uri);
            skipFully(stream, point.position);
            headerInput = new P0.StreamExtractorInput(stream, point.position, length);
            startUs = point.timeUs;
            wav.seek(startUs);
        }
        audioRenderer.resetPosition(startUs);
        extractor = wav;
        input = headerInput;
        seekMap = map;
        inputEnded = false;
        Object uid = internalInfo.periodId.periodUid;
        MediaTimeline timeline = new SinglePeriodTimeline(uid, durationUs, map != null && map.b());
        PlaybackInfo info = new PlaybackInfo(timeline, internalInfo.periodId, startUs, startUs, STATE_READY,
                internalInfo.playWhenReady, null);
        if (info.playWhenReady) {
            startRendering();
        }
        return info;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream stream = resolver.openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        return stream;
    }

    private static long lengthOf(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath()).length();
        }
        try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r")) {
            return descriptor == null ? -1 : descriptor.getLength();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static void skipFully(InputStream stream, long count) throws IOException {
        long left = count;
        while (left > 0) {
            long skipped = stream.skip(left);
            if (skipped <= 0) {
                if (stream.read() == -1) {
                    throw new IOException("End of input while seeking");
                }
                skipped = 1;
            }
            left -= skipped;
        }
    }

    private void startRendering() {
        for (Renderer renderer : renderers) {
            renderer.start();
        }
        playbackHandler.removeCallbacks(doSomeWork);
        playbackHandler.post(doSomeWork);
    }

    private void stopRendering() {
        playbackHandler.removeCallbacks(doSomeWork);
        for (Renderer renderer : renderers) {
            renderer.stop();
        }
    }

    private void closeItem() {
        playbackHandler.removeCallbacks(doSomeWork);
        if (input != null) {
            input.close();
        }
        input = null;
        extractor = null;
        seekMap = null;
        inputEnded = false;
        if (audioRenderer != null) {
            audioRenderer.stop();
        }
    }

    /** Feeds about 100 ms of samples per pass; ends playback once everything was read and played. */
    private final Runnable doSomeWork = new Runnable() {
        @Override
        public void run() {
            if (extractor == null) {
                return;
            }
            try {
                if (!inputEnded) {
                    inputEnded = extractor.read(input);
                }
            } catch (RuntimeException e) {
                failPlayback(e);
                return;
            }
            if (inputEnded && audioRenderer.isEnded()) {
                long endUs = audioRenderer.getPositionUs();
                stopRendering();
                internalInfo = new PlaybackInfo(internalInfo.timeline, internalInfo.periodId, internalInfo.startPositionUs, endUs,
                        STATE_ENDED, internalInfo.playWhenReady, null);
                postUpdate(0, false);
                return;
            }
            playbackHandler.postDelayed(this, inputEnded ? 10 : 0);
        }
    };
}
