// SKELETON
package mediasession;

public class ConnectionResult {
}
