// Stand-in for the Play services location library's internals: carries location results to the registered updates.
package app.location;

public class LocationTransport {
    /** The updates results go to; null once removed. */
    public volatile LocationUpdates callback;

    public LocationTransport(LocationUpdates callback) {
        this.callback = callback;
    }
}
