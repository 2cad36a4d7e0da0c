/*
 * Copies messages from one account into chats of the currently selected account. For each target
 * chat and each message id, it loads the original from the source account, builds a new message of
 * the same type with its text and any file, and sends it. The outer loop runs over chats, so every
 * message goes to one chat before the next.
 */
package app.backup;

import android.app.Activity;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;

/**
 * Forwards messages of one account into chats of the selected account: each message is copied
 * (type, text, file) and sent to every target chat. kind 0 is the only kind.
 */
public final class ForwardMessagesTask implements Runnable {
    public final Activity activity;
    public final int accountId;
    public final int[] messageIds;
    public final Long[] chatIds;
    public final int kind;

    public ForwardMessagesTask(Activity activity, int accountId, int[] messageIds, Long[] chatIds, int kind) {
        this.activity = activity;
        this.accountId = accountId;
        this.messageIds = messageIds;
        this.chatIds = chatIds;
        this.kind = kind;
    }

    @Override
    public void run() {
        DcContext source = AccountHolder.getAccounts(activity).getAccount(accountId);
        DcContext target = AccountHolder.getSelectedContext(activity);
        // If either account is missing, nothing is sent.
        if (source == null || target == null) {
            return;
        }
        for (Long chatId : chatIds) {
            for (int messageId : messageIds) {
                DcMsg original = source.getMsg(messageId);
                // A message that fails to load is skipped and the others are still sent.
                if (!original.isOk()) {
                    continue;
                }
                // Built in the target account, since message ids only have meaning in the source
                // account.
                DcMsg copy = new DcMsg(target, original.getType());
                copy.setText(original.getText());
                if (original.getFile() != null) {
                    copy.setFileAndDeduplicate(original.getFile(), original.getFilename(), original.getFilemime());
                }
                target.sendMsg(chatId.intValue(), copy);
            }
        }
    }
}
