/*
 * Declares no members; AttachContactSheet checks its host against it before attaching contacts.
 */
package app.ui;

public interface ConversationHost {
}
