package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/** The delete button under a group notice: asks, then deletes it. */
public final class DeleteClickListener implements View.OnClickListener {
    public final FragmentActivity activity;
    public final int chatId;
    public final AnnouncementItem item;
    public final AlertDialog[] dialogRef;

    public DeleteClickListener(FragmentActivity activity, int chatId, AnnouncementItem item, AlertDialog[] dialogRef) {
        this.activity = activity;
        this.chatId = chatId;
        this.item = item;
        this.dialogRef = dialogRef;
    }

    @Override
    public void onClick(View v) {
        GroupNoticeUtils.showDeleteDialog(activity, chatId, item, dialogRef);
    }
}
