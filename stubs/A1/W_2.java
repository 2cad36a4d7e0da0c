// SKELETON
package A1;

public class W_2 {
}
