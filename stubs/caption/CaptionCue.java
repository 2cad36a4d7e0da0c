// SKELETON
package caption;

public class CaptionCue {
}
