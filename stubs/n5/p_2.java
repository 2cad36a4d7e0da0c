// SKELETON
package n5;

public class p_2 {
}
