// Stand-in for the bundled media library: applies a controller's media item list to the player.
package z1;

import java.util.List;

public interface S0_2 {
    void a(b1_2 player, j0_2 controller, List items);
}
