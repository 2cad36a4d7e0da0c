// SKELETON
package app.views;

public class RangeReceiver {
}
