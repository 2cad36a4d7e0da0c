// Stand-in for androidx.work.impl.constraints.NetworkState (no androidx.work artifact is in the
// build).
package androidx.work.impl.constraints;

/** The device's current network: connected, validated, metered, not roaming. */
public final class NetworkState {
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }
}
