// Stand-in for the bundled media library: settings of a renderer factory (none are read here).
package app.video;

public final class RendererFactoryConfig {
}
