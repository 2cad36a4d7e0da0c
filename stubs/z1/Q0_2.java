// SKELETON
package z1;

public class Q0_2 {
}
