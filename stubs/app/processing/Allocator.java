// SKELETON
package app.processing;

public class Allocator {
}
