// SKELETON
package D0;

public class c_2 {
}
