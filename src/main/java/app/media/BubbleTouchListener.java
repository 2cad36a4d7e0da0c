/*
 * Holds an AudioEncoder together with a label string and does nothing else with them.
 */
package app.media;

public final class BubbleTouchListener {

    public final AudioEncoder recorder;
    public final String label;

    public BubbleTouchListener(final AudioEncoder recorder, final String label) {
        this.recorder = recorder;
        this.label = label;
    }
}
