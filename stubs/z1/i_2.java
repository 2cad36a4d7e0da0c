// SKELETON
package z1;

public class i_2 {
}
