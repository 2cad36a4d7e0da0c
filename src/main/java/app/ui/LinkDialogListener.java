/*
 * Handles a choice in a notice's options list by matching the chosen label against three fixed
 * strings. The first label opens the link, the second copies the link, and the third copies the
 * notice text. Any other label opens the delete dialog, passing through the mode, the notice and
 * the dialog array. Matching uses exact text, so the labels in items must equal these literals for
 * the open and copy choices to work.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

public final class LinkDialogListener implements DialogInterface.OnClickListener {
    public final ArrayList items;
    public final androidx.fragment.app.FragmentActivity context;
    public final String link;
    public final app.ui.AnnouncementItem info;
    public final int mode;
    public final androidx.appcompat.app.AlertDialog[] options;

    public LinkDialogListener(ArrayList items, androidx.fragment.app.FragmentActivity context, String link, app.ui.AnnouncementItem info, int mode, androidx.appcompat.app.AlertDialog[] options) {
        this.items = items;
        this.context = context;
        this.link = link;
        this.info = info;
        this.mode = mode;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the row index the dialog reports, so items must hold Strings in the order the
        // rows are shown, or the wrong action runs or the cast fails.
        String item = (String) items.get(which);
        boolean equals = "\u6253\u5f00\u94fe\u63a5".equals(item);
        if (equals) {
            GroupNoticeUtils.openLink(context, link);
            return;
        }
        if ("\u590d\u5236\u94fe\u63a5".equals(item)) {
            ClipboardManager systemService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // When no clipboard service is available the copy is skipped without a toast; the same
            // holds for the text copy below.
            if (systemService != null) {
                systemService.setPrimaryClip(ClipData.newPlainText("notice", link));
                Toast.makeText(context, "\u5df2\u590d\u5236", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            boolean equals1 = "\u590d\u5236".equals(item);
            if (!equals1) {
                GroupNoticeUtils.showDeleteDialog(context, mode, info, options);
                return;
            }
            String text = info.text;
            ClipboardManager systemService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (systemService != null) {
                systemService.setPrimaryClip(ClipData.newPlainText("notice", text));
                Toast.makeText(context, "\u5df2\u590d\u5236", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
