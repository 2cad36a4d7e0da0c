package app.ui;

import android.view.View;

import app.backup.MailUtils;

/** Click on a chat list's button, by kind: 2 sends the pending share or forward to the selected chats. */
public final class FragmentClickListener implements View.OnClickListener {
    public final ConversationSelectionBase fragment;
    public final int kind;

    public FragmentClickListener(ConversationSelectionBase fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind != 2 || fragment.getActivity() == null) return;
        Long[] chatIds = fragment.getSelectionState().selectedIds.toArray(new Long[0]);
        if (chatIds.length == 0) return;
        MailUtils.forwardOrShare(fragment.getActivity(), chatIds);
        fragment.exitSelectionMode();
        fragment.getActivity().finish();
    }
}
