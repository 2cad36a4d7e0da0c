/*
 * Base fragment with shared actions on chat messages: opening a message in its conversation,
 * showing its details, confirming and running deletion, and sharing attached files. Each action
 * gets the account's DcContext from AccountHolder for the fragment's context. selectionCallback
 * holds the active selection action mode, if any; shareMessages closes it, and
 * ConversationSwipeCallback reads it to block swipes during selection. Swiped items are reported
 * to onItemSwipeListener.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.backup.ActivityChecks;
import app.backup.ShareFilesTask;
import app.backup.SharedFile;
import accounts.AccountHolder;
import accounts.DcEventListener;
import app.data.DispatchRunnable;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import java.util.Set;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;

public abstract class MessageActionsFragment extends androidx.fragment.app.Fragment implements DcEventListener {

  public androidx.appcompat.view.ActionMode selectionCallback;
  public ItemSwipeListener onItemSwipeListener;

  public ItemSwipeListener getOnItemSwipeListener() {
    return onItemSwipeListener;
  }

  /**
   * Callers must pass exactly one message; any other size, including an empty set, throws
   * AssertionError.
   */
  public static DcMsg getSingleMessage(Set<DcMsg> selection) {
    if (selection.size() != 1) {
      throw new AssertionError();
    }
    return selection.iterator().next();
  }

  public final void openConversation(DcMsg msg) {
    Intent intent = new Intent(getContext(), ConversationActivity.class);
    intent.putExtra("chat_id", msg.getChatId());
    // The conversation opens scrolled to the message's position within its chat.
    intent.putExtra("starting_position", DcMsg.getMessagePosition(msg, AccountHolder.getDcContext(getContext())));
    startActivity(intent);
  }

  public final void showMessageInfo(DcMsg msg) {
    View messageDetailsView = View.inflate(getActivity(), R.layout.message_details_view, null);
    TextView detailsText = messageDetailsView.findViewById(R.id.message_details_text);
    // The details text is what getMsgInfo returns for the message id.
    detailsText.setText(AccountHolder.getDcContext(getContext()).getMsgInfo(msg.getId()));

    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
        .setView(messageDetailsView)
        .setPositiveButton(android.R.string.ok, null)
        .create()
        .show();
  }

  public final void confirmDelete(final int chatId, final int[] messageIds, Runnable successListener, Runnable noListener) {
    final DcContext dcContext = AccountHolder.getDcContext(getContext());
    DcChat dcChat = dcContext.getChat(chatId);
    boolean remoteDeleteDefault = false;
    // Delete-for-everyone is the default only in an encrypted chat the user can send to that is
    // not the self chat, and only if every message is outgoing and not an info message; a single
    // incoming or info message turns it off.
    if (dcChat.isEncrypted() && dcChat.canSend() && !dcChat.isSelfTalk()) {
      boolean iManagedAll = true;
      for (int msgId : messageIds) {
        DcMsg msg = dcContext.getMsg(msgId);
        if (!msg.isOutgoing() || msg.isInfo()) {
          iManagedAll = false;
          break;
        }
      }
      if (iManagedAll) {
        remoteDeleteDefault = true;
      }
    }
    final Resources res = getActivity().getResources();
    final boolean remoteDelete = remoteDeleteDefault;
    // The plural text is chosen by the message count; for example, 3 ids pick the plural form with
    // 3 filled in.
    String msg = res.getQuantityString(
      R.plurals.ask_delete_messages,
      messageIds.length,
      messageIds.length);
    // In the self chat the confirm button reads OK instead of Delete.
    final int positiveBtnTxt = dcChat.isSelfTalk() ? R.string.ok : R.string.delete;

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
    builder.setMessage(msg);
    builder.setCancelable(true);
    builder.setNeutralButton(android.R.string.cancel, null);
    // The positive button uses DeleteMessagesClickListener mode 0 with successListener; the
    // delete-for-me button below uses mode 1 with noListener.
    builder.setPositiveButton(positiveBtnTxt, new DeleteMessagesClickListener(this, dcContext, messageIds, successListener, 0));
    if (remoteDelete) {
      builder.setNegativeButton(R.string.delete_for_me, new DeleteMessagesClickListener(this, dcContext, messageIds, noListener, 1));
      androidx.appcompat.app.AlertDialog dialog = builder.show();
      // The buttons are styled on the shown dialog, because an AlertDialog's buttons exist only
      // after show().
      ActivityChecks.styleButton(dialog, DialogInterface.BUTTON_NEGATIVE);
      ActivityChecks.styleButton(dialog, DialogInterface.BUTTON_POSITIVE);
      return;
    }

    // Without remote delete there is no negative button, so only the positive one is styled.
    ActivityChecks.styleButton(builder.show(), DialogInterface.BUTTON_POSITIVE);
  }

  public final void deleteMessages(final Set<DcMsg> selectedMessages) {
    final int[] ids = DcMsg.msgSetToIds(selectedMessages);
    final DcContext dcContext = AccountHolder.getDcContext(getContext());

    // The deletion itself runs through ActivityChecks.execute as a DispatchRunnable of kind 15
    // that carries the ids.
    ActivityChecks.execute(new DispatchRunnable(this, dcContext, ids, 15));
  }

  public final void shareMessages(final Set<DcMsg> selectedMessages) {
    SharedFile[] shareData = new SharedFile[selectedMessages.size()];
    int i = 0;
    for (DcMsg msg : selectedMessages) {
      // Each message becomes a SharedFile with a file URI, MIME type, receive date and file name,
      // in the set's iteration order.
      shareData[i] = new SharedFile(
          Uri.fromFile(msg.getFileAsFile()),
          msg.getFilemime(),
          msg.getDateReceived(),
          msg.getFilename());
      i++;
    }
    ShareFilesTask deleteTask = new ShareFilesTask(getContext());
    // Runs on the shared thread-pool executor, so this method returns before sharing finishes.
    deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareData);
    // Ends the selection once sharing has been started.
    if (selectionCallback != null) {
      selectionCallback.finish();
    }
  }

  @Override
  public final boolean allowsSelection() {
    return true;
  }
}
