// Stand-in for the bundled media library: told when an audio sink has released an AudioTrack.
package L5;

public interface d_2 {
    void onAudioTrackReleased(D0.l_2 config);
}
