// SKELETON
package segment;

public class Segment {
}
