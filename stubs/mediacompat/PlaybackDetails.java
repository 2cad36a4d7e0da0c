// Stand-in for the bundled media library: where a session plays and at what volume.
package mediacompat;

public final class PlaybackDetails {
    /** 1 local, 2 remote. */
    public final int playbackType;
    public final media.AudioAttributesWrapper audioAttributes;
    public final int volumeControl;
    public final int maxVolume;
    public final int currentVolume;

    public PlaybackDetails(int playbackType, media.AudioAttributesWrapper audioAttributes, int volumeControl, int maxVolume,
            int currentVolume) {
        this.playbackType = playbackType;
        this.audioAttributes = audioAttributes;
        this.volumeControl = volumeControl;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
    }
}
