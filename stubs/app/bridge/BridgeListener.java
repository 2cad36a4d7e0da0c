// Stand-in for the bundled media library: creates a component from a component container.
package app.bridge;

public interface BridgeListener {
    Object createStateHolder(app.processing.StateSource container);
}
