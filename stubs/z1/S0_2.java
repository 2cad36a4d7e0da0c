// SKELETON
package z1;

public class S0_2 {
}
