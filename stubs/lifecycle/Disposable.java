// SKELETON
package lifecycle;

public class Disposable {
}
