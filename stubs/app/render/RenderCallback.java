// Stand-in for the bundled media library: receives the size of the rendered output.
package app.render;

public interface RenderCallback {
    void update(int width, int height);
}
