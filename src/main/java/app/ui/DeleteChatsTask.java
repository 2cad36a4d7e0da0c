/*
 * Deletes a set of chats on a background thread while a modal progress dialog is shown.
 * onPreExecute opens the dialog. doInBackground, for each chat, removes it from the chat tracker,
 * leaves it first when required, deletes it, and on API 23+ queues a ContextTask. onPostExecute
 * dismisses the dialog and ends the fragment's selection action mode.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

import java.util.Set;

import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import androidx.appcompat.view.ActionMode;
import app.backup.ActivityChecks;
import app.backup.ContextTask;
import views.ModalProgressDialog;

public final class DeleteChatsTask extends AsyncTask {
    public ModalProgressDialog progressDialog;
    public final ConversationSelectionBase fragment;
    public final DcContext dcContext;
    public final Set<Long> chatIds;
    /** The application context, taken while the fragment is attached; it outlives the screen. */
    public final Context context;

    public DeleteChatsTask(ConversationSelectionBase conversationSelectionBase, DcContext dcContext, Set<Long> set) {
        this.fragment = conversationSelectionBase;
        this.context = conversationSelectionBase.requireContext().getApplicationContext();
        this.dcContext = dcContext;
        this.chatIds = set;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        int accountId = dcContext.getAccountId();
        for (long chatId : this.chatIds) {
            // Chat ids are held as Long but narrowed to int for every tracker and DcContext call.
            AccountHolder.getChatTracker(this.context).removeChat(accountId, (int) chatId);
            DcChat chat = dcContext.getChat((int) chatId);
            // When shallLeaveBeforeDelete returns true, contact id 1 is removed from the chat
            // before it is deleted.
            if (chat.shallLeaveBeforeDelete(dcContext)) {
                dcContext.removeContactFromChat((int) chatId, 1);
            }
            dcContext.deleteChat((int) chatId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The follow-up ContextTask for the deleted chat is queued only on API 23 and
                // above.
                ActivityChecks.execute(new ContextTask(context, (int) chatId, 21));
            }
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        // progressDialog is assigned in onPreExecute, which AsyncTask runs before this method.
        this.progressDialog.dismiss();
        ConversationSelectionBase conversationSelectionBase = this.fragment;
        ActionMode actionMode = conversationSelectionBase.actionMode;
        // The selection action mode is finished and its reference cleared, so the fragment no
        // longer holds it.
        if (actionMode != null) {
            actionMode.finish();
            conversationSelectionBase.actionMode = null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        this.progressDialog = ModalProgressDialog.show(this.fragment.getContext(), "", this.fragment.requireActivity().getString(R.string.one_moment));
    }
}
