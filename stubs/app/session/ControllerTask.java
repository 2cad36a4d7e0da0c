// Stand-in for the bundled media library: work done on a controller.
package app.session;

public interface ControllerTask {
    void runOnController(AccountDeleteResult controller);
}
