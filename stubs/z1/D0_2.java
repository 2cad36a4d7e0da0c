// SKELETON
package z1;

public class D0_2 {
}
