// SKELETON
package app.video;

public class RendererInstance {
}
