// SKELETON
package z1;

public class j1_2 {
}
