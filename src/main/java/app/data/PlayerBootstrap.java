/*
 * The static initializer runs once, on first use of the class, and builds and then discards an
 * empty route discovery preference.
 */
package app.data;

import app.collect.CommandList;
import app.collect.CommandSet;
import app.collect.ImmutableList;

public final class PlayerBootstrap {
    static {
        PlatformApi.warmUpApi();
        CommandSet commands = CommandList.EMPTY;
        PlatformApi.createRouteDiscoveryPreferenceBuilder(ImmutableList.EMPTY).build();
    }
}
