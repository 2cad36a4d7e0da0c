// Stand-in for the bundled media library: receives updates of a source's state.
package app.source;

public interface SourceController {
    void onUpdate(app.updates.SourceUpdate update);
}
