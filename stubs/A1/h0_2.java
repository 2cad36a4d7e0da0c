// SKELETON
package A1;

public class h0_2 {
}
