// SKELETON
package app.cues;

public class CueRenderer {
}
