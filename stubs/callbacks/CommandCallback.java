// SKELETON
package callbacks;

public class CommandCallback {
}
