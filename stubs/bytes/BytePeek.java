// SKELETON
package bytes;

public class BytePeek {
}
