// Stand-in for the bundled media library: told when a call starts.
package app.connection;

public interface ConnectionListener {
    void onCallStarted();
}
