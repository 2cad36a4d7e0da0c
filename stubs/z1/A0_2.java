// SKELETON
package z1;

public class A0_2 {
}
