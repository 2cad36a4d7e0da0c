// SKELETON
package compat;

public class AllocatorFactory {
}
