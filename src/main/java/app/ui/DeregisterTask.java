/*
 * Bundles one action with a target object, an int code and a boolean flag so it can be posted as a
 * Runnable. run switches on kind and casts target to the type that branch expects. The
 * three-argument constructors fix kind at 0 or 2, while the four-argument one accepts any kind. A
 * target of the wrong type therefore fails with a ClassCastException when run executes, not at
 * construction.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.R;

import app.backup.ActivityChecks;
import app.backup.MailUtils;

/**
 * Kind 0 switches accounts after a wipe, and 1 scrolls the message list to index code. Kind 2
 * loads announcements, and any other value shows a toast for status code.
 */
public final class DeregisterTask implements Runnable {
    /**
     * Selects the branch in run; each branch casts target differently, so kind and the runtime
     * type of target must agree.
     */
    public final int kind;
    public final boolean flag;
    public final int code;
    public final Object target;

    /**
     * Fixes kind at 0, so target must be a Context for the account-switch branch.
     */
    public DeregisterTask(int code, Context target, boolean flag) {
        this.kind = 0;
        this.flag = flag;
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        String message = null;
        Activity activity = null;
        switch (kind) {
            case 0:
                {
                    Context context = (Context) target;
                    // Nothing happens unless flag is set; the front activity is read from the
                    // AppState singleton only when that instance exists.
                    if (flag) {
                        appstate.AppState state = appstate.AppState.instance;
                        if (state != null) {
                            activity = (Activity) state.currentActivity.get();
                        }
                        try {
                            // With an activity the switch goes through it; without one, a
                            // background switch is tried only for a nonzero code, so code 0 with
                            // no activity does nothing. Any exception is logged and swallowed, so
                            // run still returns normally.
                            if (activity != null) {
                                app.device.DeviceManager.getInstance().switchAccount(activity, code);
                            } else if (code != 0) {
                                app.device.DeviceManager.getInstance().getClass();
                                app.device.DeviceManager.switchAccountInBackground(context, code);
                            }
                        } catch (Exception e) {
                            Log.w("AAMailDeregister", "switch after wipe", e);
                        }
                    }
                    return;
                }
            case 1:
                {
                    MessageListFragment fragment = (MessageListFragment) target;
                    // Smooth scrolling needs both flag and enabled animations; otherwise the list
                    // jumps straight to position code.
                    if (flag && !MailUtils.animationsDisabled(fragment.getContext())) {
                        fragment.messageList.smoothScrollToPosition(code);
                    } else {
                        fragment.messageList.scrollToPosition(code);
                    }
                    MessageListAdapter adapter = (MessageListAdapter) fragment.messageList.getAdapter();
                    // The adapter selection changes only for an index within its items. An
                    // out-of-range code still moves the pager.
                    if (code >= 0) {
                        if (code < adapter.messageIds.length) {
                            // selectedIndex is stored before select is called, so select sees the
                            // new index already in place.
                            adapter.selectedIndex = code;
                            adapter.select(code);
                        }
                    } else {
                        adapter.getClass();
                    }
                    return;
                }
            case 2:
                {
                    androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) target;
                    // Announcements are fetched on the calling thread, then passed with the same
                    // activity, code and flag to an AnnouncementTask that runOnMain executes.
                    ArrayList list = GroupNoticeUtils.getAnnouncements(code, fragmentActivity);
                    ActivityChecks.runOnMain(new AnnouncementTask(fragmentActivity, code, list, flag));
                    return;
                }
            default:
                {
                    // target must be an AppHolder whose application is the ApplicationContext; its
                    // strings and toast use that context.
                    Context appContext = (ApplicationContext) ((holders.AppHolder) target).application;
                    if (flag) {
                        // Only code 410 yields a message; any other code leaves message null, so
                        // no toast appears even with flag set.
                        if (code == 410) {
                            message = appContext.getString(R.string.account_gone);
                        }
                        appstate.AppState state = appstate.AppState.instance;
                        // The toast shows when AppState does not exist yet or its startedCount is
                        // above zero; a zero count suppresses it.
                        if (message != null && (state == null || state.startedCount > 0)) {
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
        }
    }

    /**
     * General constructor: the caller supplies kind and must pass a target matching that branch.
     */
    public DeregisterTask(Object target, boolean flag, int code, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.code = code;
    }

    /**
     * Fixes kind at 2, so run loads announcements for this activity.
     */
    public DeregisterTask(androidx.fragment.app.FragmentActivity activity, int code, boolean flag) {
        this.kind = 2;
        this.target = activity;
        this.code = code;
        this.flag = flag;
    }
}
