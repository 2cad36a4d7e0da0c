// SKELETON
package app.session;

public class ConnectionResult {
}
