// SKELETON
package z1;

public class W0 {
}
