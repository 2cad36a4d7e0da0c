// SKELETON
package mediacompat;

public class QueueDescription {
}
