// SKELETON
package A1;

public class c0_2 {
}
