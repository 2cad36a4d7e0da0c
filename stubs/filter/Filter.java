// SKELETON
package filter;

public class Filter {
}
