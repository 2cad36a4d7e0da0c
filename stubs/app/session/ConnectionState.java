// SKELETON
package app.session;

public class ConnectionState {
}
