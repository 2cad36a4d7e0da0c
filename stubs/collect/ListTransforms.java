// SKELETON
package collect;

public class ListTransforms {
}
