// SKELETON
package u0;

public class Q_2 {
}
