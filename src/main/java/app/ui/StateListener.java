package app.ui;

/** Told the picked value (a contact id in the contact pickers; 0 for none). */
public interface StateListener {
    void onStateChanged(int value);
}
