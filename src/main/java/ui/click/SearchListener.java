package ui.click;

/** Receives taps on search results: messages, chats and contacts (ClickDispatcher kinds 0-2). */
public interface SearchListener {
}
