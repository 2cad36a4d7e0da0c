// Stand-in for the bundled media library: told when an audio sink has released an AudioTrack.
package audio;

public interface AudioTrackReleaseListener {
    void onAudioTrackReleased(audio.AudioTrackConfig config);
}
