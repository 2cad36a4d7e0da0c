// SKELETON
package app.render;

public class RenderCallback {
}
