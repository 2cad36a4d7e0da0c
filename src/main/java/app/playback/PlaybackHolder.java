package app.playback;

import A1.k0_2;

import org.thoughtcrime.securesms.service.AudioPlaybackService;

public final class PlaybackHolder {

    public final AudioPlaybackService service;

    public final D0.c_2 settings = D0.c_2.c;

    public boolean started;

    public audio.AudioProcessorChain controller;

    public k0_2 session;

    public final D0.E_2 repeatState;

    public final D0.E_2 shuffleState;

    public PlaybackHolder(AudioPlaybackService service) {
        this.service = service;
        this.repeatState = D0.E_2.a;
        this.shuffleState = D0.E_2.b;
    }
}
