// SKELETON
package mediacompat;

public class AppState {
}
