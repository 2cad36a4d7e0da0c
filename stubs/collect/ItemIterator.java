// SKELETON
package collect;

public class ItemIterator {
}
