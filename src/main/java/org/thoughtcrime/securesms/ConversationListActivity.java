/*
 * Shows the chat list of the selected account, with a normal and an archived tab, a search view
 * and a bar for multi-select. setupContent registers the result launchers, the app-lock observer
 * and two core event listeners. initializeViews then finds the views, wires each button to a
 * ConversationListClickListener by kind number and shows the current tab through showList. Core
 * events arrive in onEvent and are handed to the main thread. The archived flag, the current list
 * fragment and the search toolbar together decide what refresh, back and search do, and account
 * switches or removal rebuild the list and rerun handleStartup.
 */
package org.thoughtcrime.securesms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcEvent;
import com.b44t.messenger.DcMsg;

import accounts.AccountHolder;
import accounts.DcEventListener;
import app.backup.ActivityChecks;
import app.backup.MailUtils;
import app.device.DeviceManager;
import app.ui.AppLockLifecycleObserver;
import app.ui.AppLockStore;
import app.ui.ChatListFragment;
import app.ui.ConversationListClickListener;
import app.ui.ConversationListRunnable;
import app.ui.ConversationSelectionBase;
import app.ui.DeferredAction;
import app.ui.RemoveAccountTask;
import app.ui.ResultListener;
import app.ui.SecureJoinResultListener;
import app.ui.SetupGatedActivity;
import org.thoughtcrime.securesms.components.SearchToolbar;

/** The chats of the selected account: tabs for chats and archive, search, add menu, multi-select bar, account switch. */
public class ConversationListActivity extends SetupGatedActivity implements base.AccountScreen, ResultListener, DcEventListener, SearchToolbar.SearchListener {
    /**
     * Each request code differs, so onActivityResult can tell the unlock screen, the QR scanner
     * and the secure-join flow apart.
     */
    private static final int REQUEST_UNLOCK = 7002;
    private static final int REQUEST_SCAN = 7003;
    private static final int REQUEST_SECURE_JOIN = 7004;
    /**
     * Replaced by a new ChatListFragment on every showList call; onSelectionChanged ignores any
     * fragment that is not the one held here.
     */
    public ConversationSelectionBase conversationListFragment;
    public PopupWindow addMenuPopup;
    public View addButton;
    public View firstTab;
    public View secondTab;
    public boolean inProgress;
    public MenuController menuController;
    public String pendingQrData;
    public ActivityResultLauncher<Intent> secureJoinLauncher;
    public ProgressDialog progressDialog;
    private ActivityResultLauncher<Intent> scanLauncher;
    private View toolbar;
    private View selectionBar;
    private TextView selectionCount;
    private TextView readButton;
    private SearchToolbar searchToolbar;
    /**
     * True while the archive tab is shown; initializeViews reuses it, so a rebuilt screen reopens
     * the same tab.
     */
    private boolean archived;

    /** Runs an action of the selection popup on the chat list (mute, pin, add to home screen). */
    public final class MenuController {
        /**
         * Maps the popup ids to list actions: wallet becomes exit_visibility, account becomes
         * menu_mute, and any other id becomes add_to_home_screen. Nothing happens before a list
         * fragment exists.
         */
        public void performAction(int id) {
            if (conversationListFragment == null) return;
            conversationListFragment.handleMenuItem(id == R.id.wallet ? R.id.exit_visibility : id == R.id.account ? R.id.menu_mute : R.id.add_to_home_screen);
        }
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        menuController = new MenuController();
        // Results of these launchers come back in onActivityResult under REQUEST_SCAN and
        // REQUEST_SECURE_JOIN.
        scanLauncher = launcher(REQUEST_SCAN);
        secureJoinLauncher = launcher(REQUEST_SECURE_JOIN);
        getLifecycle().addObserver(new AppLockLifecycleObserver());
        // Both events end up in onEvent; the listener is removed again in onDestroy.
        AccountHolder.getEventCenter(this).addListener(DcContext.DC_EVENT_MSGS_CHANGED, this);
        AccountHolder.getEventCenter(this).addListener(DcContext.DC_EVENT_CHAT_MODIFIED, this);
        new ConversationListRunnable(this, 4).run();
    }

    /**
     * Routes launch through startActivityForResult, so the result still arrives in
     * onActivityResult with the given request code.
     */
    private ActivityResultLauncher<Intent> launcher(int requestCode) {
        return new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input) {
                startActivityForResult(input, requestCode);
            }
        };
    }

    /** Builds the screen and puts the chat list of the current tab in place. */
    public void initializeViews() {
        setContentView(R.layout.conversation_list_activity);
        toolbar = findViewById(R.id.toolbar);
        selectionBar = findViewById(R.id.selection_bar);
        selectionCount = findViewById(R.id.selection_count);
        readButton = findViewById(R.id.selection_read);
        addButton = findViewById(R.id.conversation_list_add);
        firstTab = findViewById(R.id.tab_chats);
        secondTab = findViewById(R.id.tab_archive);
        searchToolbar = findViewById(R.id.search_toolbar);
        searchToolbar.setListener(this);
        addButton.setOnClickListener(new ConversationListClickListener(this, 1));
        findViewById(R.id.conversation_list_title).setOnClickListener(new ConversationListClickListener(this, 2));
        findViewById(R.id.conversation_list_avatar).setOnClickListener(new ConversationListClickListener(this, 3));
        findViewById(R.id.conversation_list_account).setOnClickListener(new ConversationListClickListener(this, 4));
        findViewById(R.id.conversation_list_settings).setOnClickListener(new ConversationListClickListener(this, 10));
        findViewById(R.id.conversation_list_search).setOnClickListener(v -> searchToolbar.display());
        firstTab.setOnClickListener(new ConversationListClickListener(this, 11));
        secondTab.setOnClickListener(new ConversationListClickListener(this, 12));
        findViewById(R.id.selection_close).setOnClickListener(new ConversationListClickListener(this, 5));
        readButton.setOnClickListener(new ConversationListClickListener(this, 6));
        findViewById(R.id.selection_pin).setOnClickListener(new ConversationListClickListener(this, 16));
        findViewById(R.id.selection_delete).setOnClickListener(new ConversationListClickListener(this, 17));
        findViewById(R.id.selection_more).setOnClickListener(new ConversationListClickListener(this, 18));
        findViewById(R.id.selection_all).setOnClickListener(v -> conversationListFragment.handleMenuItem(R.id.menu_select_all));
        findViewById(R.id.selection_archive).setOnClickListener(v -> conversationListFragment.handleMenuItem(R.id.archive_chat));
        // The tabs and the selection bar must be found before this call, since showList marks the
        // tabs and onSelectionChanged does nothing while selectionBar is null.
        showList(archived);
        refreshAccountViews();
    }

    private void showList(boolean archive) {
        archived = archive;
        firstTab.setSelected(!archive);
        secondTab.setSelected(archive);
        Bundle args = new Bundle();
        args.putBoolean(ChatListFragment.ARG_ARCHIVED, archive);
        // A fresh fragment each time, told through its arguments which list to show.
        conversationListFragment = new ChatListFragment();
        showFragment(R.id.conversation_list_container, conversationListFragment, args);
        // Runs after the field is set because onSelectionChanged drops calls from any other
        // fragment; this brings the bar and toolbar in line with the new list.
        onSelectionChanged(conversationListFragment);
    }

    /** Asks for the app lock and acts on a share or chat shortcut that names its chat. */
    public void handleStartup(boolean fromWelcome) {
        int accountId = AccountHolder.getContext(this).getAccountId();
        int directChat = getIntent().getIntExtra("direct_sharing_chat_id", -1);
        // A chat shortcut shares nothing: its chat opens first, so the lock screen started next covers it.
        if (directChat > 0 && !MailUtils.isSharingIntent(this)) {
            getIntent().removeExtra("direct_sharing_chat_id");
            openConversation(directChat, -1);
        }
        // lockScreenActive keeps a second lock screen from starting while one is already up; a
        // cancelled or failed unlock closes the task in onActivityResult.
        if (AppLockStore.isLocked(this, accountId) && !AppLockStore.lockScreenActive) {
            startActivityForResult(new Intent(this, AAMailAppLockActivity.class).putExtra(AAMailAppLockActivity.EXTRA_LOCK_ID, accountId), REQUEST_UNLOCK);
        }
        if (AccountHolder.getContext(this).isConfigured() == 1) {
            // Sync with the app's server: nickname and contact notes, contacts, own avatar, missing
            // avatars of contacts.
            android.content.Context appContext = getApplicationContext();
            ActivityChecks.execute(new app.ui.AccountSyncTask(appContext, accountId, "start", 0));
            ActivityChecks.execute(() -> {
                app.ui.ContactSync.syncAccount(accountId, appContext, "start");
                // The list shows the names the sync pulled.
                ActivityChecks.runOnMain(new DeferredAction(0, this));
            });
            app.ui.AvatarSelfSync.enqueue(appContext, accountId);
            app.ui.AvatarPullQueue.pullIfOnline(appContext);
            // Rebuild the mail transport of any account whose core lost it.
            ActivityChecks.execute(() -> app.backup.TransportRecovery.recoverMissingTransports(appContext));
            // Once, the device chat asks whether to send usage statistics; a tap on the message
            // answers (ClickDispatcher kind 8).
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_stats_device_msg_id", 0) == 0) {
                DcContext dcContext = AccountHolder.getContext(this);
                DcMsg ask = new DcMsg(dcContext, DcMsg.DC_MSG_TEXT);
                ask.setText(getString(R.string.stats_device_msg));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pref_stats_device_msg_id", dcContext.addDeviceMsg("stats", ask)).apply();
            }
            // With the app's notifications turned off, the device chat says so (its label keeps it to one message).
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                ActivityChecks.mainHandler.post(new DeferredAction(1, this));
            }
        }
        // A share aimed at one chat is forwarded only after the lock and sync steps above; a plain
        // chat shortcut was already opened at the top.
        if (directChat > 0 && MailUtils.isSharingIntent(this)) {
            MailUtils.forwardOrShare(this, new Long[] {(long) directChat});
        }
    }

    public void onTabClicked(View tab) {
        // Only the archive tab maps to true; clicking the tab already shown does nothing, so the
        // list is not rebuilt.
        boolean archive = tab == secondTab;
        if (archive != archived) showList(archive);
    }

    public void dismissAddMenu() {
        if (addMenuPopup != null) addMenuPopup.dismiss();
    }

    /** Mailbox mode (true) shows e-mails with the chats; chat mode (false) does not. */
    public void handleMenuChoice(boolean mailbox) {
        MailUtils.setMailboxMode(this, mailbox);
        // The list is reloaded at once so the chosen mode shows.
        refresh();
    }

    /** The add menu's "more": scan a QR code, mailbox or chat mode, switch or remove the account. */
    public void onAddMenuOther() {
        String[] items = {getString(R.string.scan_qr), getString(R.string.mailbox_mode), getString(R.string.chat_mode),
                getString(R.string.welcome_switch_account), getString(R.string.remove_account)};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            // The item position picks the action: 0 scans, 1 and 2 set the mode, 3 switches
            // account, and any other index asks before removing the account.
            switch (which) {
                case 0:
                    // Started by class name; its result returns under REQUEST_SCAN.
                    scanLauncher.launch(new Intent().setClassName(this, "org.thoughtcrime.securesms.qr.QrActivity"));
                    break;
                case 1:
                case 2:
                    handleMenuChoice(which == 1);
                    break;
                case 3:
                    DeviceManager.open(this, false);
                    break;
                default:
                    confirmRemoveAccount();
            }
        }).show();
    }

    private void confirmRemoveAccount() {
        DcContext dcContext = AccountHolder.getContext(this);
        // The context is captured here and passed to removeAccount, so the account named in the
        // question is the one removed.
        new AlertDialog.Builder(this).setMessage(getString(R.string.remove_account_ask, dcContext.getConfig("configured_addr")))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.remove_account, (dialog, which) -> removeAccount(dcContext)).show();
    }

    /** Removes the account off the main thread and switches to another configured one not signed out, if any. */
    public void removeAccount(DcContext dcContext) {
        DcAccounts accounts = AccountHolder.getAccounts(this);
        int removed = dcContext.getAccountId();
        // Stays 0 when no other usable account exists, which also tells the task that no switch
        // took place.
        int next = 0;
        // Takes the first id in getAll order that is not the removed one, not signed out and
        // configured; with ids 1, 2, 3, removing 1 while 2 is signed out selects 3.
        for (int id : accounts.getAll()) {
            if (id != removed && !DcAccounts.isSignedOut(id) && accounts.getAccount(id).isConfigured() == 1) {
                next = id;
                break;
            }
        }
        // The switch happens before removal starts; the task gets both whether it happened and the
        // chosen id.
        if (next != 0) accounts.selectAccount(next);
        // The last argument makes the spinner non-cancelable, so back or a touch outside cannot
        // close it while the task runs.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
        ActivityChecks.execute(new RemoveAccountTask(this, dcContext, AccountHolder.getRpc(this), removed, next != 0, next, accounts));
    }

    /** The selected account changed: new lists, views and lock check. */
    public void onAccountSwitched() {
        // A finishing activity is not rebuilt.
        if (isFinishing()) return;
        archived = false;
        showList(false);
        refreshAccountViews();
        // Reruns the startup steps, so the new account's lock is checked and its syncs start.
        handleStartup(false);
    }

    public void refreshAccountViews() {
        // Also called from onResume; before initializeViews there are no views to fill.
        if (toolbar == null) return;
        DcContext dcContext = AccountHolder.getContext(this);
        String addr = dcContext.getConfig("configured_addr");
        // An empty display name shows the app name as title; the avatar letter is the address's
        // first character in upper case, so an address starting with b shows B and an empty one
        // shows ?.
        String name = dcContext.getConfig("displayname");
        ((TextView) findViewById(R.id.conversation_list_title)).setText(name.isEmpty() ? getString(R.string.app_name) : name);
        ((TextView) findViewById(R.id.conversation_list_account)).setText(addr);
        ((TextView) findViewById(R.id.conversation_list_avatar)).setText(addr.isEmpty() ? "?" : addr.substring(0, 1).toUpperCase());
    }

    /** Shows the selection bar while chats are selected, with their count and read or unread. */
    public void onSelectionChanged(ConversationSelectionBase fragment) {
        // Calls from a replaced fragment, or before the views exist, are dropped.
        if (fragment != conversationListFragment || selectionBar == null) return;
        boolean selecting = fragment.inSelectionMode;
        selectionBar.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // Toolbar and selection bar take turns, so only one is visible at a time.
        toolbar.setVisibility(selecting ? View.GONE : View.VISIBLE);
        // While sharing or forwarding, the button sends to the selected chats.
        if (fragment.isAdded() && MailUtils.isSharingIntent(this)) fragment.updateNewChatButton(selecting);
        if (selecting && fragment.isAdded()) {
            // The count is the size of the selected id set; the read button offers mark read when
            // hasUnreadMessages reports true, otherwise mark unread.
            selectionCount.setText(String.valueOf(fragment.getSelectionState().selectedIds.size()));
            readButton.setText(fragment.hasUnreadMessages() ? R.string.mark_read : R.string.mark_unread);
        }
    }

    public void refresh() {
        // Only an attached ChatListFragment is reloaded, with the current search query; any other
        // fragment is left as it is.
        if (conversationListFragment instanceof ChatListFragment && conversationListFragment.isAdded()) {
            ((ChatListFragment) conversationListFragment).loadChats(searchToolbar.getQuery());
        }
    }

    public void openConversation(int chatId, int startingPosition) {
        // Callers here pass -1 as starting position when they have none.
        startActivity(new Intent(this, ConversationActivity.class).putExtra("chat_id", chatId).putExtra("starting_position", startingPosition));
    }

    @Override
    public void onResult(int chatId) {
        // The archive link row switches to the archive tab instead of opening a chat; while
        // sharing, the picked chat gets the shared content and onDone follows.
        if (chatId == DcContext.DC_CHAT_ID_ARCHIVED_LINK) {
            onTabClicked(secondTab);
        } else if (MailUtils.isSharingIntent(this)) {
            MailUtils.forwardOrShare(this, new Long[] {(long) chatId});
            onDone();
        } else {
            openConversation(chatId, -1);
        }
    }

    @Override
    public void onDone() {
        // A relaying list only picks a target, so it closes; the normal list reloads instead.
        if (this instanceof ConversationListRelayingActivity) finish();
        else refresh();
    }

    @Override
    public void onEvent(DcEvent event) {
        // Core events may arrive off the main thread, so the update is posted to it; both
        // registered event types get the same handling.
        runOnUiThread(new ConversationListRunnable(this, 1));
    }

    /** While a query is typed, its results take the list's place. */
    @Override
    public void onSearchTextChange(String query) {
        // The argument is not read; the query comes back from the toolbar itself.
        String typed = searchToolbar.getQuery();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.conversation_list_container);
        // With no query, a shown search gives way to the current tab's list; with a query, a
        // search fragment already shown is reused, otherwise a new one gets the query in its
        // arguments.
        if (typed == null) {
            if (shown instanceof ui.click.SearchFragment) showList(archived);
        } else if (shown instanceof ui.click.SearchFragment) {
            ((ui.click.SearchFragment) shown).search(typed);
        } else {
            Bundle args = new Bundle();
            args.putString("query", typed);
            showFragment(R.id.conversation_list_container, new ui.click.SearchFragment(), args);
        }
    }

    @Override
    public void onSearchClosed() {
        // Closing goes through the same path as a cleared query, which brings the tab's list back.
        onSearchTextChange(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed unlock closes every activity of the task, so the list does not
        // stay open behind the lock.
        if (requestCode == REQUEST_UNLOCK && resultCode != RESULT_OK) finishAffinity();
        if (requestCode == REQUEST_SCAN || requestCode == REQUEST_SECURE_JOIN) {
            // Scan results use kind 0 and secure-join results kind 1.
            new SecureJoinResultListener(this, requestCode == REQUEST_SCAN ? 0 : 1).onActivityResult(new ActivityResult(resultCode, data));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account data and chats may have changed while the screen was away, so both are reloaded.
        refreshAccountViews();
        refresh();
    }

    @Override
    public void onBackPressed() {
        // Back undoes the innermost state first: selection, then search, then the archive tab, and
        // only then leaves the screen.
        if (conversationListFragment != null && conversationListFragment.inSelectionMode) {
            conversationListFragment.exitSelectionMode();
        } else if (searchToolbar != null && searchToolbar.getVisibility() == View.VISIBLE) {
            searchToolbar.collapse();
        } else if (archived) {
            onTabClicked(firstTab);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Stops core events from reaching a destroyed activity and closes the add menu so its
        // popup does not outlive the window.
        AccountHolder.getEventCenter(this).removeListener(this);
        dismissAddMenu();
        super.onDestroy();
    }
}
