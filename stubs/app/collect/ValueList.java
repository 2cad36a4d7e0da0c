// SKELETON
package app.collect;

public class ValueList {
}
