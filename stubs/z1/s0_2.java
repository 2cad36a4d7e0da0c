// SKELETON
package z1;

public class s0_2 {
}
