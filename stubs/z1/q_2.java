// SKELETON
package z1;

public class q_2 {
}
