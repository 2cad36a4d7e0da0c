package chat;

import org.thoughtcrime.securesms.ConversationListActivity;

import base.Account;

/** Reloads the chats an account's screen shows. */
public final class ChatRefresher {
    public static void refresh(Account account) {
        if (account instanceof ConversationListActivity) {
            ((ConversationListActivity) account).refresh();
        } else {
            account.invalidateOptionsMenu();
        }
    }
}
