// SKELETON
package graphics;

public class EdgeInsets {
}
