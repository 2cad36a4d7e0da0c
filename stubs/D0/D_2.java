// SKELETON
package D0;

public class D_2 {
}
