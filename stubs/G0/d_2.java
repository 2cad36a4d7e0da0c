// SKELETON
package G0;

public class d_2 {
}
