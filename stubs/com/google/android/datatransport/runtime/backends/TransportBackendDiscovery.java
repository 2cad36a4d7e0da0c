// Stand-in for com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
// (datatransport is not served): the service whose manifest metadata lists the backends.
package com.google.android.datatransport.runtime.backends;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Carries backend metadata only; it cannot be bound. */
public class TransportBackendDiscovery extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
