// Stand-in for the bundled media library: session helpers.
package z1;

public final class W0 {
    private W0() {
    }

    /** Tells a controller end that its connection was refused (sequence 0, empty bundle). */
    public static void g(k_2 caller) {
        try {
            caller.t(0, new android.os.Bundle());
        } catch (android.os.RemoteException e) {
            media.common.util.Logger.w("MediaSessionStub", "Failed to disconnect controller");
        }
    }

    /** Applies a controller's player request: 1 play/pause, 2 prepare, 3 stop. */
    public static void k(b1_2 receiver, k0_2 request) {
        common.Player player = receiver.player;
        switch (request.command) {
            case 1:
                if (player.getPlayWhenReady()) {
                    player.pause();
                } else {
                    player.play();
                }
                return;
            case 2:
                player.prepare();
                return;
            case 3:
                player.stop();
                return;
            default:
                media.common.util.Logger.w("MediaSessionStub", "Unsupported player command " + request.command);
        }
    }
}
