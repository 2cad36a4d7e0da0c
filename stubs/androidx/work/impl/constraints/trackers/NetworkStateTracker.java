// Stand-in for androidx.work.impl.constraints.trackers.NetworkStateTracker (no androidx.work
// artifact is in the build).
package androidx.work.impl.constraints.trackers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.impl.constraints.NetworkState;

/** The active network's state from the connectivity service. */
public final class NetworkStateTracker extends ConstraintTracker<NetworkState> {
    public NetworkStateTracker(Context context) {
        super(context);
    }

    @Override
    public NetworkState readSystemState() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // WorkManager skips this check below API 23 and counts a SecurityException as not
        // validated; this stub always runs it and lets the exception propagate.
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        boolean validated = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        boolean metered = manager.isActiveNetworkMetered();
        boolean notRoaming = info != null && !info.isRoaming();
        return new NetworkState(connected, validated, metered, notRoaming);
    }
}
