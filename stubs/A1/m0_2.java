// SKELETON
package A1;

public class m0_2 {
}
