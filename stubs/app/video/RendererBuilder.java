// SKELETON
package app.video;

public class RendererBuilder {
}
