// SKELETON
package collect;

public class ItemList {
}
