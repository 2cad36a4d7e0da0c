// SKELETON
package seeking;

public class TimestampSearcher {
}
