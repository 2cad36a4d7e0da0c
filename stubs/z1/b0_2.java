// SKELETON
package z1;

public class b0_2 {
}
