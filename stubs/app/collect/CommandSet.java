// SKELETON
package app.collect;

public class CommandSet {
}
