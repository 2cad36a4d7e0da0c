// SKELETON
package z1;

public class H0_2 {
}
