// SKELETON
package N8;

public class T_2 {
}
