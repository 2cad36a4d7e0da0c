/*
 * Holds the audio playback state for one playback service. The PCM output setting and both
 * buffer-size presets are fixed when the object is built. Other code fills in the started flag,
 * the processor chain and the offload provider later.
 */
package app.playback;

import audio.AudioOffloadSupportProvider;

import org.thoughtcrime.securesms.service.AudioPlaybackService;

public final class PlaybackHolder {

    public final AudioPlaybackService service;

    public final audio.OutputCapabilities settings = audio.OutputCapabilities.PCM;

    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean started;

    public audio.AudioProcessorChain controller;

    public AudioOffloadSupportProvider session;

    public final audio.AudioTrackBufferSizes bufferSizes;

    public final audio.AudioTrackBufferSizes minimumBufferSizes;

    public PlaybackHolder(AudioPlaybackService service) {
        this.service = service;
        this.bufferSizes = audio.AudioTrackBufferSizes.FOUR_TIMES_MINIMUM;
        this.minimumBufferSizes = audio.AudioTrackBufferSizes.MINIMUM;
    }
}
