package base;

/** An account's screen (an activity) whose options menu follows the account's state. */
public interface AccountScreen {
    void invalidateOptionsMenu();
}
