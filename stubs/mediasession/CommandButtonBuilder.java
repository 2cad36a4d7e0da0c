// SKELETON
package mediasession;

public class CommandButtonBuilder {
}
