// SKELETON
package collect;

public class CommandList {
}
