// SKELETON
package z1;

public class b1_2 {
}
