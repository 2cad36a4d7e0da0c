// SKELETON
package z1;

public class j0_2 {
}
