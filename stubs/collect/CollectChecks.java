// SKELETON
package collect;

public class CollectChecks {
}
