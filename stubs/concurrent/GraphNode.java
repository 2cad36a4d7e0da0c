// Stand-in for the futures library's waiter node (one thread blocked on a future).
package concurrent;

public class GraphNode {
}
