// SKELETON
package z1;

public class h0_2 {
}
