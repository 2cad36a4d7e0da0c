// SKELETON
package collect;

public class ImmutableListBuilder {
}
