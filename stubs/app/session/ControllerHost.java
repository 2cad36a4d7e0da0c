// SKELETON
package app.session;

public class ControllerHost {
}
