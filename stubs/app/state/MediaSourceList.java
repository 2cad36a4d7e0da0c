// Stand-in for the bundled media library: told when the clock provider's parameters change.
package app.state;

public interface MediaSourceList {
    void onParametersChanged(Timeline parameters);
}
