package handlers;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import accounts.AccountHolder;
import app.ui.AnnouncementItem;
import app.ui.GroupNoticeUtils;
import app.ui.LinkDialogListener;

/**
 * Taps and long presses on a group notice's text: a tap on a link opens it, a tap elsewhere
 * folds the text to three lines or unfolds it; a long press offers open/copy link, copy and delete.
 */
public final class TextClickHandler {
    /** [0] is true while the text is folded. */
    public final boolean[] folded;
    public final TextView textView;
    public final FragmentActivity activity;
    public final int chatId;
    public final AnnouncementItem item;
    public final AlertDialog[] dialogRef;

    public TextClickHandler(boolean[] folded, TextView textView, FragmentActivity activity, int chatId,
                            AnnouncementItem item, AlertDialog[] dialogRef) {
        this.folded = folded;
        this.textView = textView;
        this.activity = activity;
        this.chatId = chatId;
        this.item = item;
        this.dialogRef = dialogRef;
    }

    public void onTap(String link) {
        if (link != null) {
            GroupNoticeUtils.openLink(activity, link);
            return;
        }
        if (folded[0]) {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        } else {
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        folded[0] = !folded[0];
    }

    public void onLongPress(String link) {
        ArrayList<String> items = new ArrayList<>();
        if (link != null) {
            items.add("打开链接");
            items.add("复制链接");
        }
        items.add("复制");
        // Deleting is offered to members who can write to the group.
        if (AccountHolder.getDcContext(activity).getChat(chatId).canSend()) {
            items.add("删除");
        }
        new MaterialAlertDialogBuilder(activity)
                .setItems(items.toArray(new String[0]), new LinkDialogListener(items, activity, link, item, chatId, dialogRef))
                .show();
    }
}
