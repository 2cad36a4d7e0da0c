// SKELETON
package mediasession;

public class ConnectionRequest {
}
