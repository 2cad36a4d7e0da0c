package app.ui;

/** Receives a message swiped to reply, by adapter position. */
public interface ConversationItemDispatchHandler {
    void onItemSwipeLeft(int position);
}
