package app.ui;

/** The conversation's fragments handed to the swipe callback. */
public final class FragmentHolder {
    public final MessageActionsFragment fragment;
    public final MessageListFragment listFragment;

    public FragmentHolder(MessageActionsFragment fragment, MessageListFragment listFragment) {
        this.fragment = fragment;
        this.listFragment = listFragment;
    }
}
