// SKELETON
package viewcompat;

public class AppState {
}
