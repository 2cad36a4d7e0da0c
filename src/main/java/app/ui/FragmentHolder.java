package app.ui;

/** The conversation's fragments handed to the swipe callback. */
public final class FragmentHolder {
    public final MessageActionsFragment fragment;
    public final MessageListFragment controller;

    public FragmentHolder(MessageActionsFragment fragment, MessageListFragment controller) {
        this.fragment = fragment;
        this.controller = controller;
    }
}
