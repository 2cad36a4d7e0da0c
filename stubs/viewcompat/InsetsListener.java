// SKELETON
package viewcompat;

public class InsetsListener {
}
