// SKELETON
package app.actions;

public class PlayerListener {
}
