// SKELETON
package collect;

public class ArrayItemList {
}
