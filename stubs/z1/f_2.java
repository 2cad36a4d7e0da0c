// SKELETON
package z1;

public class f_2 {
}
