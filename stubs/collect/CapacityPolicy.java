// SKELETON
package collect;

public class CapacityPolicy {
}
