// SKELETON
package app.session;

public class CommandButton {
}
