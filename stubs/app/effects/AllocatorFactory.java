// SKELETON
package app.effects;

public class AllocatorFactory {
}
