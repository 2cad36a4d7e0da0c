// SKELETON
package z1;

public class g1_2 {
}
