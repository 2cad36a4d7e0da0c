// SKELETON
package app.session;

public class PositionUtils {
}
