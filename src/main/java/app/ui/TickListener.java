/*
 * Callback interface that receives a single long value on each tick.
 */
package app.ui;

public interface TickListener {
  void onTick(long value);
}
