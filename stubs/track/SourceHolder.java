// SKELETON
package track;

public class SourceHolder {
}
