// SKELETON
package z1;

public class r0_2 {
}
