// SKELETON
package A1;

public class k0_2 {
}
