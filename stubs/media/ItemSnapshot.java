// SKELETON
package media;

public class ItemSnapshot {
}
