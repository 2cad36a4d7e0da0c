/*
 * Callback that receives an integer result and a separate completion signal.
 */
package app.ui;

public interface ResultListener {
    void onResult(int result);

    void onDone();
}
