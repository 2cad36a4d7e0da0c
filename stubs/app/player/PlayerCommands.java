// SKELETON
package app.player;

public class PlayerCommands {
}
