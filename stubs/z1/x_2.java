// SKELETON
package z1;

public class x_2 {
}
