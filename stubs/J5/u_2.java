// SKELETON
package J5;

public class u_2 {
}
