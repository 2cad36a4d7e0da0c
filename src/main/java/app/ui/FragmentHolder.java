package app.ui;

/** The conversation's fragments handed to the swipe callback. */
public final class FragmentHolder {
    public final MessageActionsFragment fragment;
    public final AccountController controller;

    public FragmentHolder(MessageActionsFragment fragment, AccountController controller) {
        this.fragment = fragment;
        this.controller = controller;
    }
}
