// SKELETON
package segment;

public class SegmentGroup {
}
