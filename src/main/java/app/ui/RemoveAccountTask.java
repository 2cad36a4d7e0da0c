/*
 * Removes one account off the UI thread in three steps. It stops the account's ongoing process and
 * IO, then unregisters and removes the account, and finally posts an AnnouncementTask with flag,
 * index and accounts to the main thread.
 */
package app.ui;

import android.util.Log;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ConversationListActivity;

import app.backup.ActivityChecks;
import accounts.AccountHolder;

public final class RemoveAccountTask implements Runnable {
  public final ConversationListActivity activity;
  public final DcContext context;
  public final Rpc rpc;
  public final int accountId;
  public final boolean flag;
  public final int index;
  public final DcAccounts accounts;
  
  public RemoveAccountTask(final ConversationListActivity activity, final DcContext context, final Rpc rpc, final int accountId, final boolean flag, final int index, final DcAccounts accounts) {
    this.activity = activity;
    this.context = context;
    this.rpc = rpc;
    this.accountId = accountId;
    this.flag = flag;
    this.index = index;
    this.accounts = accounts;
  }
  
  @Override
  public final void run() {
    try {
      context.stopOngoingProcess();
      rpc.stopIo(accountId);
    } catch (RpcException e) {
      Log.w("ConversationListActivity", "Failed to stop IO before removing account " + accountId, e);
    }
    try {
      AccountHolder.getAccountRegistry(activity).unregisterAccount(accountId);
      rpc.removeAccount(accountId);
    } catch (RpcException e) {
      Log.e("ConversationListActivity", "Failed to remove account " + accountId, e);
    }
    ActivityChecks.runOnMain(new AnnouncementTask(activity, flag, index, accounts));
  }
}
