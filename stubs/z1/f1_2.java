// SKELETON
package z1;

public class f1_2 {
}
