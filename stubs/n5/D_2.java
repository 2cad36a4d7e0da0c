// SKELETON
package n5;

public class D_2 {
}
