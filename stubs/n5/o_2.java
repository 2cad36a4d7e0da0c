// SKELETON
package n5;

public class o_2 {
}
