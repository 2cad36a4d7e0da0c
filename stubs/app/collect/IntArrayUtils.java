// SKELETON
package app.collect;

public class IntArrayUtils {
}
