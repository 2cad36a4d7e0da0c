// SKELETON
package seeking;

public class SearchResult {
}
