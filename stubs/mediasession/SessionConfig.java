// SKELETON
package mediasession;

public class SessionConfig {
}
