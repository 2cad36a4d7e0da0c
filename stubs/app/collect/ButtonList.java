// SKELETON
package app.collect;

public class ButtonList {
}
