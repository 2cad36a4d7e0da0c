// SKELETON
package x0;

public class v_2 {
}
