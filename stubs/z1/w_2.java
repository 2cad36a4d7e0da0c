// SKELETON
package z1;

public class w_2 {
}
