// SKELETON
package collect;

public class ItemCollection {
}
