package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/** The "new notice" button of the notice list: asks for the text and sends it to the group. */
public final class NewAnnouncementListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final int chatId;
    public final int kind;

    public NewAnnouncementListener(FragmentActivity activity, int chatId, int kind) {
        this.activity = activity;
        this.chatId = chatId;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupNoticeUtils.showNewDialog(activity, chatId);
    }
}
