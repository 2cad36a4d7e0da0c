package app.conversation;

/** Marks a holder of one conversation item handed to the item callbacks. */
public interface ItemCallback {
}
