// SKELETON
package viewcompat;

public class InsetsImpl {
}
