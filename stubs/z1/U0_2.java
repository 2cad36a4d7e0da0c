// SKELETON
package z1;

public class U0_2 {
}
