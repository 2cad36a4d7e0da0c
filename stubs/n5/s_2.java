// SKELETON
package n5;

public class s_2 {
}
