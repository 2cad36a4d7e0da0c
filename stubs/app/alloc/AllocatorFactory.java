// SKELETON
package app.alloc;

public class AllocatorFactory {
}
