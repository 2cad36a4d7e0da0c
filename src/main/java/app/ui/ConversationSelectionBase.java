/*
 * Shared multi-select logic for chat-list fragments, which also act as the ActionMode callback.
 * Subclasses provide the selection tracker, the archive state and the navigation icon.
 * ChatListFragment selects inline, with no action mode and actionMode left null, while other
 * subclasses start an AppCompat action mode whose callbacks below inflate the menu and reset
 * state. Menu clicks from either path go to handleMenuItem, which applies the action to a copy of
 * the selected chat ids and usually leaves selection mode. exitSelectionMode either finishes the
 * action mode, which leads to the reset in onDestroyActionMode, or performs the same reset itself
 * for inline mode.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import actions.DeleteChatsListener;

import app.backup.ActivityChecks;
import app.backup.MailUtils;

import callbacks.ChatSetCallback;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;

import chats.ChatDescriptor;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

import accounts.AccountHolder;

import dialogs.MuteDialog;

import java.util.HashSet;
import java.util.Set;

import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.NewConversationActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.ShareActivity;
import org.thoughtcrime.securesms.components.registration.PulsingFloatingActionButton;

/**
 * 多选模式逻辑公共基类
 */
public abstract class ConversationSelectionBase extends androidx.fragment.app.Fragment implements androidx.appcompat.view.ActionMode.Callback {

    public static final int NO_SELECTION = 0;

    /**
     * This must be assigned before onCreateActionMode, onDestroyActionMode or updateNewChatButton
     * run, since they dereference it.
     */
    public PulsingFloatingActionButton newChatButton;

    // 选择模式状态
    public boolean inSelectionMode;
    /**
     * This is non-null only between a successful startSupportActionMode and onDestroyActionMode;
     * inline selection leaves it null.
     */
    public androidx.appcompat.view.ActionMode actionMode;

    // ── 子类必须实现的抽象方法 ─────────────────────────────────────────

    /** 返回当前多选状态 */
    public abstract SelectionTracker getSelectionState();

    /** 决定归档菜单项的图标、标题以及归档任务的方向 */
    public abstract boolean isArchived();

    /** 进入（true）或退出（false）选择模式时调用 */
    public abstract void setNavigationIcon(boolean closeIcon);

    // ── 公共：菜单项操作分发 ────────────────────────────────────────────

    public final boolean handleMenuItem(int resourceId) {
        if (resourceId == R.id.menu_select_all) {
            // After selecting all, the action-mode title shows the new count and the menu items
            // are recomputed for the larger set.
            getSelectionState().selectAll();
            if (actionMode != null) {
                actionMode.setTitle(String.valueOf(getSelectionState().selectedIds.size()));
                updateMenuItems(actionMode.getMenu());
            }
            refreshConversationList();
            refreshConversationList();
            return true;

        } else if (resourceId == R.id.delete_chat) {
            Context context = requireActivity();
            DcContext dcContext = AccountHolder.getContext(context);
            Set<Long> selection = getSelectionState().selectedIds;
            String confirmationTitle;
            // One selected chat gives a title with its name; otherwise the plural string receives
            // the count twice, once to choose the form and once as the format argument (3 chats
            // gives the "3" form).
            if (selection.size() == 1) {
                int chatId = selection.iterator().next().intValue();
                DcChat dcChat = dcContext.getChat(chatId);
                confirmationTitle = context.getResources().getString(R.string.ask_delete_named_chat, dcChat.getName());
            } else {
                int count = selection.size();
                confirmationTitle = context.getResources().getQuantityString(R.plurals.ask_delete_chat, count, count);
            }
            String confirmationMsg = getString(R.string.forever_delete_explain);
            // The positive button text switches to the leave explanation as soon as one selected
            // chat must be left before deletion.
            for (Long chatId : selection) {
                DcChat dcChat = dcContext.getChat(chatId.intValue());
                if (dcChat.shallLeaveBeforeDelete(dcContext)) {
                    confirmationMsg = getString(R.string.forever_leave_explain);
                    break;
                }
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setMessage(confirmationTitle);
            builder.setCancelable(true);
            builder.setPositiveButton(confirmationMsg, new DeleteChatsListener(this, dcContext, selection));
            builder.setNegativeButton(android.R.string.cancel, null);

            ActivityChecks.styleButton(builder.show(), DialogInterface.BUTTON_POSITIVE);
            return true;

        } else if (resourceId == R.id.exit_visibility) {
            DcContext dcContext = AccountHolder.getContext(requireActivity());
            // The ids are copied so the loop is unaffected by exitSelectionMode clearing the
            // tracker's set.
            Set<Long> tmpSelected = new HashSet<>(getSelectionState().selectedIds);

            // If any selected chat is not pinned, all become pinned; only when every one is pinned
            // are they all set back to normal. Example: one pinned and one normal chat both end up
            // pinned.
            int newVisibility = anyChatVisible() ? DcChat.DC_CHAT_VISIBILITY_PINNED : DcChat.DC_CHAT_VISIBILITY_NORMAL;
            for (Long chatId : tmpSelected) {
                dcContext.setChatVisibility(chatId.intValue(), newVisibility);
            }
            exitSelectionMode();
            return true;

        } else if (resourceId == R.id.archive_chat) {
            DcContext dcContext = AccountHolder.getContext(requireActivity());
            HashSet<Long> tmpSelected = new HashSet<>(getSelectionState().selectedIds);

            // isArchived picks both the unarchive or archive wording and the direction passed to
            // ChatVisibilityTask, which runs on the shared AsyncTask thread pool.
            final boolean targetIsArchive = isArchived();
            int quantity = targetIsArchive ? R.plurals.ask_unarchive : R.plurals.ask_archive;
            String confirmationTitle = getResources().getQuantityString(quantity, tmpSelected.size(), tmpSelected.size());

            new ChatVisibilityTask(this, getView(), confirmationTitle, getString(R.string.ok), tmpSelected, dcContext, targetIsArchive)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;

        } else if (resourceId == R.id.menu_mute) {
            DcContext dcContext = AccountHolder.getContext(requireActivity());
            Set<Long> tmpSelected = new HashSet<>(getSelectionState().selectedIds);

            // anyChatMuted is true when at least one selected chat is not muted, and then the mute
            // dialog opens with a snapshot of the ids, because its callback runs after this method
            // returns; if all are muted, each is unmuted with duration 0 at once.
            if (anyChatMuted()) {
                MuteDialog.show(getActivity(), new ChatSetCallback(this, tmpSelected, dcContext, 2));
            } else {
                for (Long chatId : tmpSelected) {
                    dcContext.setChatMuteDuration(chatId.intValue(), 0);
                }
                exitSelectionMode();
            }
            return true;

        } else if (resourceId == R.id.menu_read) {
            DcContext dcContext = AccountHolder.getContext(requireActivity());
            Set<Long> tmpSelected = new HashSet<>(getSelectionState().selectedIds);
            for (Long chatId : tmpSelected) {
                dcContext.marknoticedChat(chatId.intValue());
            }
            exitSelectionMode();
            return true;

        } else if (resourceId == R.id.menu_unread) {
            Set<Long> tmpSelected = new HashSet<>(getSelectionState().selectedIds);
            Rpc rpc = AccountHolder.getRpc(requireActivity());
            try {
                // An RpcException ends the loop early and is only logged, and selection mode is
                // left either way.
                int accountId = rpc.getSelectedAccountId();
                for (Long chatId : tmpSelected) {
                    rpc.markfreshChat(accountId, chatId.intValue());
                }
            } catch (RpcException e) {
                Log.e("r1", "RPC error", e);
            }
            exitSelectionMode();
            return true;

        } else if (resourceId == R.id.add_to_home_screen) {
            androidx.fragment.app.FragmentActivity activity = requireActivity();
            DcContext dcContext = AccountHolder.getContext(activity);
            // This takes the first selected id; updateMenuItems shows this item only when exactly
            // one chat is selected.
            int singleChatId = getSelectionState().selectedIds.iterator().next().intValue();
            DcChat dcChat = dcContext.getChat(singleChatId);

            Intent intent = new Intent(activity, ShareActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            // The intent carries the account and chat ids as "acc_id" and "chat_id" extras for
            // ShareActivity.
            intent.putExtra("acc_id", dcContext.getAccountId());
            intent.putExtra("chat_id", dcChat.getId());

            ChatDescriptor attachment = new ChatDescriptor(activity, dcChat);

            ActivityChecks.execute(new ShortcutCreator(this, activity, attachment, dcContext, dcChat, intent));
            return true;
        }

        return false;
    }

    // ── 内部工具方法 ──────────────────────────────────────────────────

    public final void updateNewChatButton(boolean actionMode) {
        // In a sharing flow outside action mode, the share extras are copied onto the
        // new-conversation intent; inside action mode the button gets a FragmentClickListener
        // instead; outside a sharing flow the plain intent is used with listener kind 1.
        Intent intent = new Intent(getActivity(), NewConversationActivity.class);
        if (MailUtils.isSharingIntent(getActivity())) {
            if (!actionMode) {
                MailUtils.copyShareExtras(getActivity(), intent);
                newChatButton.setOnClickListener(new ActivityActionClickListener(this, intent, 0));
            } else {
                newChatButton.setOnClickListener(new FragmentClickListener(this, 2));
            }
        } else {
            newChatButton.setOnClickListener(new ActivityActionClickListener(this, intent, 1));
        }
    }

    /**
     * 通知 ConversationListActivity 选择状态已变化（仅 ChatListFragment）
     */
    public final void refreshConversationList() {
        // Only a ChatListFragment hosted by a ConversationListActivity notifies the activity;
        // every other case returns silently.
        if (!(this instanceof ChatListFragment)) return;
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof ConversationListActivity) {
            ((ConversationListActivity) activity).onSelectionChanged(this);
        }
    }

    public final void toggleSelection(long chatId) {
        if (!inSelectionMode) {
            ((ResultListener) requireActivity()).onResult((int) chatId);
        } else {
            SelectionTracker sel = getSelectionState();
            sel.toggleId(chatId);
            Set<Long> selection = sel.selectedIds;
            // Deselecting the last chat leaves selection mode. sel.notifyDataSetChanged() and the refresh below still
            // run afterwards.
            if (selection.isEmpty()) {
                exitSelectionMode();
            } else if (actionMode != null) {
                Menu menu = actionMode.getMenu();
                updateMenuItems(menu);
                actionMode.setTitle(String.valueOf(selection.size()));
            }
            sel.notifyDataSetChanged();
            refreshConversationList();
        }
    }

    public final void startSelection(long chatId) {
        // Inline mode clears the set and then toggles the tapped id, so exactly one chat is
        // selected afterwards.
        if (this instanceof ChatListFragment) {
            // ChatListFragment 使用内联模式，不需要 startActionMode
            inSelectionMode = true;
            SelectionTracker sel = getSelectionState();
            sel.selectionActive = true;
            sel.selectedIds.clear();
            sel.notifyDataSetChanged();
            getSelectionState().toggleId(chatId);
            getSelectionState().notifyDataSetChanged();
            refreshConversationList();
        } else {
            // 其他子类使用 startActionMode
            actionMode = ((androidx.appcompat.app.AppCompatActivity) requireActivity()).startSupportActionMode(this);
            inSelectionMode = actionMode != null;

            if (actionMode != null) {
                SelectionTracker sel = getSelectionState();
                sel.selectionActive = true;
                sel.selectedIds.clear();
                sel.notifyDataSetChanged();
                getSelectionState().toggleId(chatId);
                getSelectionState().notifyDataSetChanged();

                Menu menu = actionMode.getMenu();
                if (menu != null) {
                    updateMenuItems(menu);
                }
                refreshConversationList();
            }
        }
    }

    public final void updateMenuItems(Menu menu) {
        // In a sharing flow the multi-select menu is never inflated, so the findItem calls below
        // would find nothing.
        if (MailUtils.isSharingIntent(requireActivity())) {
            return;
        }

        int singleSelected = getSelectionState().selectedIds.size();
        menu.findItem(R.id.add_to_home_screen).setVisible(singleSelected == 1);

        // 归档/取消归档菜单项：设置图标和标题后隐藏
        MenuItem archiveItem = menu.findItem(R.id.archive_chat);
        if (isArchived()) {
            archiveItem.setIcon(R.drawable.ic_unarchive_white_24dp);
            archiveItem.setTitle(R.string.menu_unarchive_chat);
        } else {
            archiveItem.setIcon(R.drawable.ic_archive_white_24dp);
            archiveItem.setTitle(R.string.menu_archive_chat);
        }
        // The archive item is given its icon and title but is hidden on every call.
        archiveItem.setVisible(false);

        // 显示/退出显示 菜单项
        MenuItem visibilityItem = menu.findItem(R.id.exit_visibility);
        // The icon and title follow the same anyChatVisible rule that decides pin or unpin in
        // handleMenuItem.
        if (anyChatVisible()) {
            visibilityItem.setIcon(R.drawable.ic_person_white_24dp);
            visibilityItem.setTitle(R.string.menu_chat_visibility_visible);
        } else {
            visibilityItem.setIcon(R.drawable.ic_visibility_off_white_24dp);
            visibilityItem.setTitle(R.string.menu_chat_visibility_hidden);
        }

        MenuItem muteItem = menu.findItem(R.id.menu_mute);
        // The title follows the same anyChatMuted rule as the mute action: mute when any chat is
        // unmuted, unmute when all are muted.
        if (anyChatMuted()) {
            muteItem.setTitle(R.string.menu_mute_chat);
        } else {
            muteItem.setTitle(R.string.menu_unmute_chat);
        }

        // 标为已读/未读，如果全是已读，显示标为未读
        boolean showRead = hasUnreadMessages();
        // Exactly one of read and unread is visible at a time.
        menu.findItem(R.id.menu_read).setVisible(showRead);
        menu.findItem(R.id.menu_unread).setVisible(!showRead);
    }

    // ── ActionMode.Callback 接口实现 ─────────────────────────────────────────────────

    @Override
    public final boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // A sharing flow with a non-zero shared contact refuses the action mode; a sharing flow
        // without one only swaps the button icon, navigation icon and button listener, and
        // inflates no menu.
        if (MailUtils.isSharingIntent(getActivity())) {
            int sharedContact = MailUtils.getSharedContactId(getActivity());
            if (sharedContact != 0) {
                return false;
            } else {
                Context c = getContext();
                if (c != null) {
                    newChatButton.setImageDrawable(c.getDrawable(R.drawable.check));
                }
                setNavigationIcon(true);
                updateNewChatButton(true);
            }
        } else {
            requireActivity().getMenuInflater().inflate(R.menu.text_secure_normal__conversation_list_multi_select, menu);
        }
        inSelectionMode = true;
        // The title starts at "1" because startSelection selects exactly the tapped chat.
        mode.setTitle("1");
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // Returning false means the menu is left unchanged here; updates go through
        // updateMenuItems instead.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        return handleMenuItem(item.getItemId());
    }

    @Override
    public final void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        // This runs after actionMode.finish() in exitSelectionMode or when the system closes the
        // mode, and it resets the flags, the tracker, the button and the navigation icon.
        actionMode = null;
        inSelectionMode = false;
        SelectionTracker sel = getSelectionState();
        sel.selectionActive = false;
        sel.selectedIds.clear();
        sel.notifyDataSetChanged();

        Context c = getContext();
        if (c != null) {
            newChatButton.setImageDrawable(c.getDrawable(R.drawable.pencil));
        }
        setNavigationIcon(false);
        updateNewChatButton(false);
        refreshConversationList();
    }

    // ── 公共辅助检查 ─────────────────────────────────────────────────

    public final boolean hasUnreadMessages() {
        DcContext dcContext = AccountHolder.getContext(requireActivity());
        boolean hasUnread = false;
        // An empty selection yields false, which shows "mark unread" and hides "mark read".
        for (Long chatId : getSelectionState().selectedIds) {
            if (dcContext.getFreshMsgCount(chatId.intValue()) > 0) {
                hasUnread = true;
                break;
            }
        }
        return hasUnread;
    }

    public final boolean anyChatMuted() {
        DcContext dcContext = AccountHolder.getContext(requireActivity());
        for (Long chatId : getSelectionState().selectedIds) {
            DcChat dcChat = dcContext.getChat(chatId.intValue());
            // This returns true on the first chat that is not muted, despite the method name; an
            // empty selection gives false.
            if (!dcChat.isMuted()) {
                return true;
            }
        }
        return false;
    }

    public final boolean anyChatVisible() {
        DcContext dcContext = AccountHolder.getContext(requireActivity());
        for (Long chatId : getSelectionState().selectedIds) {
            DcChat dcChat = dcContext.getChat(chatId.intValue());
            // This returns true on the first chat that is not pinned; an empty selection gives
            // false.
            if (dcChat.getVisibility() != DcChat.DC_CHAT_VISIBILITY_PINNED) {
                return true;
            }
        }
        return false;
    }

    public final void exitSelectionMode() {
        // With an action mode, only actionMode.finish() is called here. Without one, a call outside
        // selection mode does nothing.
        if (actionMode != null) {
            actionMode.finish();
        } else {
            if (inSelectionMode) {
                // These steps mirror onDestroyActionMode, apart from clearing actionMode, for the
                // inline ChatListFragment path.
                inSelectionMode = false;
                SelectionTracker sel = getSelectionState();
                sel.selectionActive = false;
                sel.selectedIds.clear();
                sel.notifyDataSetChanged();

                Context c = getContext();
                if (c != null) {
                    newChatButton.setImageDrawable(c.getDrawable(R.drawable.pencil));
                }
                setNavigationIcon(false);
                updateNewChatButton(false);
                refreshConversationList();
            }
        }
    }
}
