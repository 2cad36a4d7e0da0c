// SKELETON
package executors;

public class HandlerExecutor {
}
