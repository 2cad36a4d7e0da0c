/*
 * Reloads the chat list when the screen is the conversation list, otherwise only rebuilds the
 * options menu.
 */
package chat;

import org.thoughtcrime.securesms.ConversationListActivity;

import base.AccountScreen;

/** Reloads the chats an account's screen shows. */
public final class ChatRefresher {
    public static void refresh(AccountScreen account) {
        if (account instanceof ConversationListActivity) {
            ((ConversationListActivity) account).refresh();
        } else {
            // Other account screens have no list here, so only the menu is brought up to date.
            account.invalidateOptionsMenu();
        }
    }
}
