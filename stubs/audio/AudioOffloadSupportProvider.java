// Stand-in for the bundled media library: tells whether a format could be played with audio offload.
package audio;

public interface AudioOffloadSupportProvider {
    /** Whether the format (media.common.Format) can be offloaded to the audio hardware. */
    boolean isOffloadSupported(Object format);
}
