/*
 * Collects the pinned launcher shortcuts whose id starts with "chat-", that carry an intent and
 * whose label passes the filter. Matches are shown in a list dialog, and choosing one starts its
 * intent. When nothing matches, a message dialog appears instead; below API 25 the list stays
 * empty, so the message always shows.
 */
package shortcuts;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.thoughtcrime.securesms.R;

/** Lists the chats pinned to the launcher ("chat-account-chat" shortcuts) whose name contains the filter, and opens the chosen one. */
public final class ShortcutListProvider {
    private ShortcutListProvider() {
    }

    public static void show(Activity activity, String filter) {
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        // getPinnedShortcuts exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                CharSequence label = info.getShortLabel();
                if (info.getId().startsWith("chat-") && info.getIntent() != null
                        && (filter == null || (label != null && label.toString().toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))))) {
                    shortcuts.add(info);
                }
            }
        }
        if (shortcuts.isEmpty()) {
            new AlertDialog.Builder(activity).setMessage(R.string.no_shortcuts).setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        CharSequence[] labels = new CharSequence[shortcuts.size()];
        // Labels are kept in list order so that `which` in the click handler indexes the matching
        // shortcut.
        for (int i = 0; i < labels.length; i++) labels[i] = shortcuts.get(i).getShortLabel();
        new AlertDialog.Builder(activity).setTitle(R.string.shortcuts).setItems(labels,
                (dialog, which) -> activity.startActivity(shortcuts.get(which).getIntent())).show();
    }
}
