// SKELETON
package extractor;

public class HandlerCallback {
}
