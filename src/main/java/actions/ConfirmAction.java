/*
 * Handles the confirming dialog button by removing each contact in the selection from the chat of
 * the MemberListFragment held as owner.target. It then finishes the action mode and reloads the
 * adapter's members from the core. The kind field is stored but onClick never reads it.
 */
package actions;

import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

import com.b44t.messenger.DcContext;

import java.util.Set;

import app.dispatch.ActionDispatcher;
import app.ui.MemberListFragment;

/** Confirmed action on a selection; kind 2 removes the selected members from the member list's chat. */
public final class ConfirmAction implements DialogInterface.OnClickListener {
    public final ActionDispatcher owner;
    public final Set<Integer> selection;
    public final ActionMode actionMode;
    public final int kind;

    public ConfirmAction(ActionDispatcher owner, Set<Integer> selection, ActionMode actionMode, int kind) {
        this.owner = owner;
        this.selection = selection;
        this.actionMode = actionMode;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires owner.target to be a MemberListFragment; any other target throws
        // ClassCastException.
        MemberListFragment fragment = (MemberListFragment) owner.target;
        DcContext dcContext = fragment.dcContext;
        for (int contactId : selection) {
            dcContext.removeContactFromChat(fragment.chatId, contactId);
        }
        actionMode.finish();
        // The list is reloaded from the core after all the removals, so it shows what the chat
        // holds now.
        fragment.adapter.setMembers(dcContext.getChatContacts(fragment.chatId));
    }
}
