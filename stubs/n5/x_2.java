// SKELETON
package n5;

public class x_2 {
}
