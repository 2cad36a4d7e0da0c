// SKELETON
package media.text;

public class CommandSupport {
}
