// SKELETON
package mediasession;

public class SessionRegistry {
}
