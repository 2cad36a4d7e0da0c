// SKELETON
package z1;

public class l0_2 {
}
