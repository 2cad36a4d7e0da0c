// Stand-in for the bundled media library: told when an audio sink has released an AudioTrack.
package audio;

public interface AudioTrackReleaseListener {
    void onAudioTrackReleased(D0.l_2 config);
}
