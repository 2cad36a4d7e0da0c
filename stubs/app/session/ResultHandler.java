// SKELETON
package app.session;

public class ResultHandler {
}
