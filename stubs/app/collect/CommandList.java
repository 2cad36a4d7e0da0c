// SKELETON
package app.collect;

public class CommandList {
}
