// SKELETON
package app.session;

public class ControllerTask {
}
