// SKELETON
package action;

public class Action {
}
