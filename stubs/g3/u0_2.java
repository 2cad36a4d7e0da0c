// Stand-in for the bundled media library: player controls as the video page sees them.
package g3;

public interface u0_2 {
    /** Sets whether the player should play as soon as it is ready. */
    void q(boolean playWhenReady);
}
