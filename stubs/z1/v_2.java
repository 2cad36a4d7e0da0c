// SKELETON
package z1;

public class v_2 {
}
