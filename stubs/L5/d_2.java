// SKELETON
package L5;

public class d_2 {
}
