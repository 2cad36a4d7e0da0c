// SKELETON
package mediasession;

public class SessionCommand {
}
