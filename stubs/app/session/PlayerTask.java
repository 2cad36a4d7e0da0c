// SKELETON
package app.session;

public class PlayerTask {
}
