// Stand-in for the futures library's future base: the holder whose listener and waiter stacks AppUtil's atomic helper swaps.
package concurrent;

public class NodeGraph {
}
