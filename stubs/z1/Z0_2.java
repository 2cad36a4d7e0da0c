// SKELETON
package z1;

public class Z0_2 {
}
