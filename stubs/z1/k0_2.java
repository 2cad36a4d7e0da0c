// SKELETON
package z1;

public class k0_2 {
}
