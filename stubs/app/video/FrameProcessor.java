// SKELETON
package app.video;

public class FrameProcessor {
}
