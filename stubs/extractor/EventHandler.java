// SKELETON
package extractor;

public class EventHandler {
}
