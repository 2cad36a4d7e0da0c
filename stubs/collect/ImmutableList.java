// SKELETON
package collect;

public class ImmutableList {
}
