// SKELETON
package seeking;

public class InputSource {
}
