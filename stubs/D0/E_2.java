// SKELETON
package D0;

public class E_2 {
}
