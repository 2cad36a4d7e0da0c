package app.ui;

/** Receives a message swiped to reply, by adapter position. */
public interface ItemSwipeListener {
    void onItemSwipeLeft(int position);
}
