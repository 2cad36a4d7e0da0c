// SKELETON
package presentation;

public class Presenter {
}
