// SKELETON
package z1;

public class k_2 {
}
