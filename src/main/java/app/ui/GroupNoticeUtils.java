package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import accounts.AccountHolder;
import app.backup.ActivityChecks;

/**
 * Helpers for group notices (announcements). A notice is a text message in the group whose text
 * starts with {@link #PREFIX}, so every member receives it; deleting it deletes that message.
 */
public final class GroupNoticeUtils {
    public static final String PREFIX = "[群公告] ";

    private GroupNoticeUtils() {
    }

    /** The text with its web links made clickable. */
    public static CharSequence linkifyText(String text) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    /** The chat's notices, newest first. */
    public static ArrayList<AnnouncementItem> getAnnouncements(int chatId, Context context) {
        DcContext dcContext = AccountHolder.getDcContext(context);
        int[] ids = dcContext.getChatMsgs(chatId, 0, 0);
        ArrayList<AnnouncementItem> items = new ArrayList<>();
        for (int i = ids.length - 1; i >= 0; i--) {
            DcMsg msg = dcContext.getMsg(ids[i]);
            String text = msg.getText();
            if (text != null && text.startsWith(PREFIX)) {
                items.add(new AnnouncementItem(msg.getFromId(), msg.getDateReceived(), text.substring(PREFIX.length())));
            }
        }
        return items;
    }

    /** Sends a new notice to the group; false when the chat cannot be sent to. */
    public static boolean postAnnouncement(Context context, int chatId, String text) {
        DcContext dcContext = AccountHolder.getDcContext(context);
        DcMsg msg = new DcMsg(dcContext, DcMsg.DC_MSG_TEXT);
        msg.setText(PREFIX + text);
        return dcContext.sendMsg(chatId, msg) != 0;
    }

    /** Deletes the message that carries the notice, for everyone. */
    public static void deleteAnnouncement(Context context, int chatId, AnnouncementItem item) {
        DcContext dcContext = AccountHolder.getDcContext(context);
        for (int id : dcContext.getChatMsgs(chatId, 0, 0)) {
            DcMsg msg = dcContext.getMsg(id);
            if (msg.getFromId() == item.senderId && msg.getDateReceived() == item.timestamp
                    && (PREFIX + item.text).equals(msg.getText())) {
                dcContext.sendDeleteRequest(new int[] {id});
                return;
            }
        }
    }

    /** Opens the link in the app that handles it. */
    public static void openLink(FragmentActivity activity, String link) {
        Uri uri = Uri.parse(link);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + link);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before deleting the notice; on yes the notice list (dialogs[0]) closes, the notice is
     * deleted off the main thread and the list opens again.
     */
    public static void showDeleteDialog(FragmentActivity activity, int chatId, AnnouncementItem item, AlertDialog[] dialogs) {
        new MaterialAlertDialogBuilder(activity)
                .setMessage("删除此公告？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> {
                    if (dialogs[0] != null) {
                        dialogs[0].dismiss();
                    }
                    ActivityChecks.execute(() -> {
                        deleteAnnouncement(activity, chatId, item);
                        new DeregisterTask(activity, chatId, true).run();
                    });
                })
                .show();
    }

    /** Asks for the text of a new notice, sends it and opens the notice list again. */
    public static void showNewDialog(FragmentActivity activity, int chatId) {
        android.widget.EditText input = new android.widget.EditText(activity);
        input.setHint("公告内容");
        input.setMinLines(3);
        new MaterialAlertDialogBuilder(activity)
                .setTitle("新建公告")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("发布", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // An empty notice is not sent.
                    if (text.isEmpty()) {
                        return;
                    }
                    ActivityChecks.execute(() -> {
                        if (postAnnouncement(activity, chatId, text)) {
                            new DeregisterTask(activity, chatId, true).run();
                        } else {
                            ActivityChecks.runOnMain(() -> Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show());
                        }
                    });
                })
                .show();
    }
}
