// SKELETON
package D0;

public class l_2 {
}
