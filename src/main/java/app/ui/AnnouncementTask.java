/*
 * Runs one of three UI jobs, chosen by which constructor built it: an update check, the end of an
 * account switch on the conversation list, or a dialog listing announcements. Each constructor
 * fixes mode and stores a payload of a different type. run() casts payload back to the type for
 * that mode, so mode and payload must always be set together. The update check hands its result on
 * as an UpdateResultTask posted to UpdateChecker.mainHandler. The other two jobs work on the host
 * activity and its views directly.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.ReleaseInfo;
import handlers.TextClickHandler;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.FragmentActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.WelcomeActivity;
import app.device.DeviceManager;
import accounts.AccountHolder;

public final class AnnouncementTask implements Runnable {

    /**
     * Its role depends on the mode. It is forwarded to UpdateResultTask, a false value makes
     * finishAccountSwitch report a failed switch, and in the dialog it enables the delete and
     * create buttons.
     */
    public final boolean withActions;
    public final int accountId;
    public final FragmentActivity host;
    /**
     * Holds a list of AnnouncementItem in mode 2, a DcAccounts in mode 1 and a Context in mode 0;
     * only the matching branch of run() may cast it.
     */
    public final Object payload;
    /**
     * 0 is the update check, 1 the account switch and 2 the announcement dialog; run() sends any
     * value other than 0 or 1 to the dialog.
     */
    public final int mode;

    public AnnouncementTask(FragmentActivity host, int accountId,
                            ArrayList<AnnouncementItem> items, boolean withActions) {
        this.mode = 2;
        this.host = host;
        this.accountId = accountId;
        this.payload = items;
        this.withActions = withActions;
    }

    /**
     * The activity is stored as host and cast back to ConversationListActivity in
     * finishAccountSwitch.
     */
    public AnnouncementTask(ConversationListActivity activity, boolean withActions,
                            int accountId, DcAccounts accounts) {
        this.mode = 1;
        this.host = activity;
        this.withActions = withActions;
        this.accountId = accountId;
        this.payload = accounts;
    }

    public AnnouncementTask(boolean withActions, int accountId, FragmentActivity host, Context context) {
        this.mode = 0;
        this.withActions = withActions;
        this.accountId = accountId;
        this.host = host;
        this.payload = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                checkForUpdate();
                break;
            case 1:
                finishAccountSwitch();
                break;
            default:
                showAnnouncements();
                break;
        }
    }

    /**
     * Load failures are swallowed, so the UpdateResultTask is still posted, with null data.
     */
    private void checkForUpdate() {
        Context context = (Context) payload;
        ReleaseInfo data = null;
        try {
            data = UpdateChecker.fetchLatestVersion();
        } catch (Throwable ignored) {
        }
        // withActions, accountId, host and the context are forwarded unchanged, so the result task
        // sees the same settings this task was built with.
        final Runnable nextCheck = new UpdateResultTask(withActions, accountId, host, data, context);
        UpdateChecker.mainHandler.post(nextCheck);
    }

    private void finishAccountSwitch() {
        ConversationListActivity activity = (ConversationListActivity) host;
        DcAccounts dcAccounts = (DcAccounts) payload;
        // The progress dialog is dismissed and cleared before the finishing check, so it is gone
        // even when the activity is on its way out and nothing else runs.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (withActions) {
            // An account id of 0, or an account whose isOk() is false, goes to handleAccountError
            // with 0 instead of opening any screen.
            if (accountId != 0 && dcAccounts.getAccount(accountId).isOk()) {
                // Only a ready account whose isConfigured() is 1 completes the switch in place.
                // Otherwise the whole task stack is finished and WelcomeActivity starts with
                // skip_configured_redirect set.
                if (DeviceManager.getInstance().isAccountReady(activity, accountId) && dcAccounts.getAccount(accountId).isConfigured() == 1) {
                    activity.onAccountSwitched();
                } else {
                    activity.finishAffinity();
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    intent.putExtra("skip_configured_redirect", true);
                    activity.startActivity(intent);
                }
            } else {
                DeviceManager.getInstance().handleAccountError(activity, 0);
            }
        } else {
            DeviceManager.getInstance().onAccountSwitchFailed(activity, false);
        }
        // Runs after every branch above, but not after the early return for a finishing or
        // destroyed activity.
        activity.refreshAccountViews();
    }

    private void showAnnouncements() {
        final ArrayList<AnnouncementItem> items = (ArrayList) payload;
        final FragmentActivity act = host;
        // Returns before any views are built if the activity is finishing.
        if (act.isFinishing()) return;
        final ScrollView sv = new ScrollView(act);
        final LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = AaMailHelper.dpToPx(act, 20);
        layout.setPadding(pad, AaMailHelper.dpToPx(act, 8), pad, AaMailHelper.dpToPx(act, 8));
        sv.addView(layout);

        // One-slot holder so the listeners made in the loop can reach the dialog. The dialog
        // exists only once builder.show() fills the slot at the end; until then the slot is null.
        final AlertDialog[] dialogRef = new AlertDialog[1];

        if (items.isEmpty()) {
            TextView tv = new TextView(act);
            tv.setText("暂无群公告");
            layout.addView(tv);
        }

        // Items appear in list order. Index 0 is labelled as the latest and a bold heading goes
        // just before index 1, so a single item gets no heading.
        for (int i = 0; i < items.size(); i++) {
            final AnnouncementItem item = items.get(i);

            if (i == 1) {
                TextView sep = new TextView(act);
                sep.setText("历史公告");
                sep.setTypeface(null, Typeface.BOLD);
                sep.setPadding(0, AaMailHelper.dpToPx(act, 16), 0, AaMailHelper.dpToPx(act, 4));
                layout.addView(sep);
            }

            TextView meta = new TextView(act);
            StringBuilder metaSb = new StringBuilder();
            metaSb.append(i == 0 ? "最新 · " : "");
            String senderName = "";
            // Your own announcements get a fixed label. For anyone else, a missing contact leaves
            // the name blank rather than failing.
            if (item.senderId == DcContact.DC_CONTACT_ID_SELF) {
                senderName = "我";
            } else {
                DcContact contact = AccountHolder.getDcContext(act).getContact(item.senderId);
                if (contact != null) senderName = contact.getDisplayName();
            }
            metaSb.append(senderName);
            metaSb.append(" · ");
            // timestamp is read as epoch milliseconds and printed with a fixed pattern in
            // Locale.CHINA.
            metaSb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.timestamp)));
            meta.setText(metaSb.toString());
            meta.setTextSize(12);
            meta.setAlpha(0.7f);
            meta.setPadding(0, AaMailHelper.dpToPx(act, 8), 0, 0);
            layout.addView(meta);

            TextView body = new TextView(act);
            body.setText(GroupNoticeUtils.linkifyText(item.text));
            // The latest item is shown at 16sp and older ones at 14sp.
            body.setTextSize(i == 0 ? 16 : 14);

            // older announcements start collapsed to three lines
            final boolean[] expanded = {i != 0};
            final boolean isFirst = i == 0;
            if (!isFirst) {
                body.setMaxLines(3);
                body.setEllipsize(android.text.TextUtils.TruncateAt.END);
            }
            final int currentAccountId = accountId;
            // The handler shares the expanded array, the body view and dialogRef, so its state
            // lasts between clicks and it can read the dialog once it is shown.
            TextClickHandler listener = new TextClickHandler(expanded, body, act, currentAccountId, item, dialogRef);

            // GestureHandler is given the body and the click handler, and TouchListener feeds
            // touches on the body to the detector.
            final GestureDetector detector = new GestureDetector(body.getContext(), new GestureHandler(body, listener));
            body.setOnTouchListener(new TouchListener(detector, 2));
            layout.addView(body);

            // Delete links, like the create button below, appear only when withActions is true;
            // each link gets its own item and the shared dialogRef.
            if (withActions) {
                TextView delBtn = new TextView(act);
                delBtn.setText("删除此公告");
                delBtn.setTextColor(0xffe53935);
                delBtn.setPadding(0, AaMailHelper.dpToPx(act, 4), 0, AaMailHelper.dpToPx(act, 4));
                delBtn.setOnClickListener(new DeleteClickListener(act, currentAccountId, item, dialogRef));
                layout.addView(delBtn);
            }
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act)
                .setTitle("群公告")
                .setView(sv);
        // A null listener means the button only dismisses the dialog.
        builder.setNegativeButton("关闭", null);
        if (withActions) {
            NewAnnouncementListener newListener = new NewAnnouncementListener(act, accountId, 0);
            builder.setNeutralButton("新建公告", newListener);
        }
        // Storing the shown dialog completes dialogRef for every listener created above.
        dialogRef[0] = builder.show();
    }
}
