/*
 * Builds a new array of renderers for an audio playback service on every call. In order, it holds
 * one renderer built from RendererBuilder, an audio clock renderer, a text renderer, two metadata
 * renderers, a cue renderer and an audio capabilities receiver. The video and audio listeners and
 * the shared handler go to the first two, while the text and metadata renderers take the handler's
 * Looper. One AudioCapabilities instance per factory is shared by the first two renderers; the
 * receiver gets its own new instance.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.thoughtcrime.securesms.service.AudioPlaybackService;

import app.alloc.AllocatorFactory;
import app.audio.AudioCapabilities;
import app.audio.AudioCapabilitiesReceiver;
import app.cues.CueRenderer;
import app.effects.AudioEffect;
import app.metadata.MetadataRenderer;
import app.playback.MediaClockRenderer;
import app.playback.MediaSourceSettings;
import app.playback.PlaybackHolder;
import app.processing.Allocator;
import app.tasks.Assertions;
import app.text.TextRenderer;
import app.video.RendererBuilder;
import app.video.RendererInstance;

public final class RendererFactory {
    public final AudioCapabilities audioCapabilities;
    public final AudioPlaybackService service;

    public RendererFactory(AudioPlaybackService service) {
        this.service = service;
        this.audioCapabilities = new AudioCapabilities(service);
    }

    public Renderer[] createRenderers(Handler handler, RendererListener videoRendererEventListener, RendererListener audioRendererEventListener, RendererListener textOutput, RendererListener metadataOutput) {
        ArrayList<Renderer> arrayList = new ArrayList<>();
        RendererBuilder builder = new RendererBuilder(service);
        builder.capabilities = audioCapabilities;
        builder.joiningTimeMs = 5000L;
        builder.eventHandler = handler;
        builder.eventListener = videoRendererEventListener;
        builder.maxDroppedFrames = 50;
        // Each checkState on a built or started flag rejects reuse of a builder or holder that was
        // already consumed. The flag is set right after its check.
        Assertions.checkState(!builder.built);
        Handler eventHandler = (Handler) builder.eventHandler;
        // Handler and listener must be set together or not at all.
        Assertions.checkState(eventHandler == null && (RendererListener) builder.eventListener == null || eventHandler != null && (RendererListener) builder.eventListener != null);
        builder.built = true;
        RendererInstance renderer = new RendererInstance(builder);
        arrayList.add(renderer);
        PlaybackHolder holder = new PlaybackHolder(service);
        Assertions.checkState(!holder.started);
        holder.started = true;
        // An empty effect list and a default session are filled in only when none was set, so
        // values set earlier are kept.
        if (holder.controller == null) {
            holder.controller = new Allocator(new AudioEffect[0]);
        }
        if (holder.session == null) {
            holder.session = new AllocatorFactory(service);
        }
        MediaSourceSettings settings = new MediaSourceSettings(holder);
        MediaClockRenderer renderer2 = new MediaClockRenderer(service, audioCapabilities, handler, audioRendererEventListener, settings);
        arrayList.add(renderer2);
        // handler must be non-null here even though the earlier check allows a null handler and
        // listener pair, because its Looper is read.
        Looper looper = handler.getLooper();
        TextRenderer textRenderer = new TextRenderer(textOutput, looper);
        arrayList.add(textRenderer);
        Looper looper2 = handler.getLooper();
        MetadataRenderer renderer3 = new MetadataRenderer(metadataOutput, looper2);
        arrayList.add(renderer3);
        renderer3 = new MetadataRenderer(metadataOutput, looper2);
        arrayList.add(renderer3);
        CueRenderer renderer4 = new CueRenderer();
        arrayList.add(renderer4);
        AudioCapabilitiesReceiver audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(new AudioCapabilities(service));
        arrayList.add(audioCapabilitiesReceiver);
        // Array order follows insertion order.
        return arrayList.toArray(new Renderer[arrayList.size()]);
    }
}
