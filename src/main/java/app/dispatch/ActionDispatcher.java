/*
 * A single class that carries many unrelated callbacks, for window insets, list bounds, swipe
 * dismissal, attachment taps, contextual action menus, media results, metadata bundles, crypto
 * lookups and schema migrations. Each instance is built for one role: the constructors set `type`
 * and put the matching object in `target`, and each method casts `target` to the type it needs. A
 * method therefore works only on an instance whose `target` has that type; any other pairing fails
 * with a ClassCastException. The action-mode callbacks switch on `type`: 21 serves a gallery, 22 a
 * contact selection list, and every other value a member list.
 */
package app.dispatch;

import media.AnnouncementPoster;

import app.playback.DispatchTask;
import app.playback.MediaClockRenderer;

import app.backup.StoragePermission;
import app.backup.ActivityChecks;

import layout.CoordinatorParams;

import recycler.ScrollContainer;
import recycler.MarginParams;
import recycler.BoundsCallback;

import material.chip.LogoutResult;

import checks.NullChecks;

import app.ui.DeregisterTask;
import app.ui.GalleryAdapter;
import app.ui.ViewModelCallback;
import app.ui.GalleryFragment;
import app.ui.MessageListAdapter;
import app.ui.MessageListFragment;
import app.ui.MessageActionsFragment;
import app.ui.EmptyMarker;
import app.ui.MemberAdapter;
import app.ui.TaggedAction;
import app.ui.MemberListFragment;
import app.ui.FragmentAction;

import presenter.MenuPresenter;

import viewcompat.ViewHelper;
import viewcompat.InsetsListener;
import viewcompat.InsetsImpl;
import viewcompat.AppState;

import accessibility.ViewCommand;

import accounts.AccountHolder;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.Rating;
import android.media.browse.MediaBrowser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import coordinator.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import chat.delta.rpc.RpcException;
import chat.delta.rpc.types.VcardContact;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcMsg;
import appbar.AppBarLayout;
import behavior.SwipeDismissBehavior;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import androidx.fragment.app.FragmentActivity;

import slides.Slide;
import slides.SlideActionListener;
import slides.VcardSlide;
import slides.ImageSlide;

import org.thoughtcrime.securesms.ContactSelectionListFragment;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationItem;
import org.thoughtcrime.securesms.MediaPreviewActivity;
import org.thoughtcrime.securesms.ProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.WebxdcActivity;

/**
 * Methods that do not switch on `type` never check it. They rely on the instance having been built
 * with a `target` of the type they cast to.
 */
public class ActionDispatcher implements InsetsListener, ViewCommand,
        BoundsCallback, dismiss.Dismissible, cache.CacheProvider,
        LogoutResult, crypto.AlgorithmProvider, androidx.appcompat.view.ActionMode.Callback,
        counting.ItemCounter, EmptyMarker,
        SlideActionListener, resources.Releasable {

    // type selects the role of this instance; target holds the object that role works on.
    public final int type;
    /**
     * Not final, so that getOrCreateCache can fill it in later on an instance created without a
     * target.
     */
    public Object target;

    /**
     * Volatile, so a reference written by one thread is seen by reads on other threads without
     * extra locking.
     */
    public static volatile ActionDispatcher instance;

    // ── Constructors ──────────────────────────────────────────────────────────

    public ActionDispatcher(int kind, boolean flag) {
        this.type = kind;
    }

    /**
     * The kind picks the starting container. Kind 1 backs setUsage and buildAudioAttributes, kind
     * 4 backs the put methods, and kind 14 backs addMigrations. Any other kind, 0 included, gets a
     * HashSet that getUnmodifiableSet reads.
     */
    public ActionDispatcher(int kind) {
        this.type = kind;
        switch (kind) {
            case 1:
                this.target = new AudioAttributes.Builder();
                break;
            case 4:
                this.target = new Bundle();
                break;
            case 14:
                this.target = new LinkedHashMap();
                break;
            default:
                this.target = new HashSet();
                break;
        }
    }

    /**
     * Acquiring a provider client returns null when no provider matches the URI, so close and
     * query both check for null before using it.
     */
    public ActionDispatcher(Context context, Uri uri) {
        this.type = 28;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * Type 17 wraps the app-id preferences. The constructor also wipes them once if they seem to
     * have come back from a backup without their marker file.
     */
    public ActionDispatcher(Context context) {
        this.type = 17;
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        this.target = preferences;
        // Files in the no-backup directory are left out of backups, so after a restore this marker
        // is missing while the preferences have returned.
        File file = new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup");
        // A marker that has to be created anew while stored state exists means the data was restored.
        if (!file.exists()) {
            try {
                // createNewFile returns false when the file already exists, so only the caller
                // that actually creates the marker goes on to check the preferences.
                if (file.createNewFile()) {
                    boolean empty;
                    // Locks on this, the same monitor clearPreferences holds, so the emptiness
                    // check and the clearing do not interleave with each other.
                    synchronized (this) {
                        empty = preferences.getAll().isEmpty();
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state");

                        clearPreferences();
                    }
                }
            } catch (IOException e) {
                // Level 3 is Log.DEBUG. The failure detail is written only when debug logging is
                // enabled for this tag.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Wraps any object for the role given by kind. The caller must pass an object whose type
     * matches what that role's methods cast `target` to.
     */
    public ActionDispatcher(Object obj, int kind) {
        this.type = kind;
        this.target = obj;
    }

    // ── Methods with different bodies per kind ────────────────────────────────

    @Override
    public AppState onApplyWindowInsets(View v, AppState insets) {
        switch (this.type) {
            case 6:
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                WeakHashMap viewTags = ViewHelper.viewTags;
                // An app bar that does not fit system windows stores null, so that its
                // inset-dependent drawing is dropped.
                AppState newInsets = appBarLayout.getFitsSystemWindows() ? insets : null;
                // Only a change triggers the draw-flag update and a layout request, so repeated
                // dispatch of equal insets costs no layout pass.
                if (!Objects.equals(appBarLayout.c0_3, newInsets)) {
                    appBarLayout.c0_3 = newInsets;
                    // Drawing stays enabled only while q0 is non-null and getTopInset() is
                    // positive; otherwise the view is marked as not drawing.
                    appBarLayout.setWillNotDraw(!(appBarLayout.q0 != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }
                return insets;
            default:
                InsetsImpl impl = insets.impl;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
                if (!Objects.equals(coordinatorLayout.j0, insets)) {
                    coordinatorLayout.j0 = insets;
                    // The coordinator keeps drawing when it has a top system inset or a background
                    // of its own. Example: top inset 0 and no background gives
                    // setWillNotDraw(true).
                    boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
                    coordinatorLayout.k0 = hasTopInset;
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
                    if (!impl.isConsumed()) {
                        // When the insets are not yet consumed, the children are scanned in order.
                        // The scan stops at the first child that fits system windows, has a
                        // behavior in its CoordinatorParams, and sees the insets consumed.
                        int childCount = coordinatorLayout.getChildCount();
                        int index = 0;
                        while (true) {
                            if (index >= childCount) {
                                break;
                            }
                            View childAt = coordinatorLayout.getChildAt(index);
                            WeakHashMap childTags = ViewHelper.viewTags;
                            if (childAt.getFitsSystemWindows() && ((CoordinatorParams) childAt.getLayoutParams()).behavior != null && impl.isConsumed()) {
                                break;
                            }
                            index++;
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
        }
    }

    @Override
    public int getTopMargin(View view) {
        MarginParams marginParams = (MarginParams) view.getLayoutParams();
        return ScrollContainer.getDecoratedTop(view) - marginParams.topMargin;
    }

    @Override
    public void close() {
        // The client is null when the constructor found no provider, which makes close a no-op.
        // release must run at most once per client.
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    @Override
    public int getItemCount() {
        return ((ScrollContainer) this.target).getPaddingTop();
    }

    @Override
    public boolean dismissView(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        // When swipeDismissBehavior.w(view) is false, the method returns false and leaves the view
        // untouched.
        if (!swipeDismissBehavior.w(view)) {
            return false;
        }
        WeakHashMap viewTags = ViewHelper.viewTags;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        boolean isRtl = view.getLayoutDirection() == 1;
        int direction = swipeDismissBehavior.e;
        // With e equal to 0 in a right-to-left layout, or 1 in a left-to-right layout, the view
        // moves left by its own width; in every other case it moves right. Example: width 300, e
        // 1, left-to-right gives an offset of -300.
        ViewHelper.offsetLeftAndRight(view, (direction == 0 && isRtl) || (direction == 1 && !isRtl) ? -view.getWidth() : view.getWidth());
        // Once the view is off to the side it is made fully transparent. The b presenter is told
        // only when one is set.
        view.setAlpha(0.0f);
        MenuPresenter menuPresentationHelper = swipeDismissBehavior.b;
        if (menuPresentationHelper != null) {
            menuPresentationHelper.onDismiss(view);
        }
        return true;
    }

    @Override
    public void onMessageAction(Slide slide) {
        ConversationItem conversationItem = (ConversationItem) this.target;
        Context context = conversationItem.context;
        // While messages are batch-selected, or while clicks on this record are intercepted, a tap
        // goes to performClick and no attachment is opened.
        if (conversationItem.shouldInterceptClicks(conversationItem.messageRecord) || !conversationItem.batchSelected.isEmpty()) {
            conversationItem.performClick();
            return;
        }
        if (slide.isWebxdc()) {
            DcMsg message = conversationItem.messageRecord;
            WeakReference activityRef = WebxdcActivity.activityRef;
            // Webxdc attachments are opened by message id in their own activity and never reach
            // the preview or view paths below.
            WebxdcActivity.openWebxdcActivity(message.getId(), context, "", false);
            return;
        }
        attachments.Attachment attachment = slide.attachment;
        if (slide instanceof VcardSlide) {
            try {
                // The vCard text is read once and kept. The confirm button's TaggedAction receives
                // that same text, so a chat can be started with it without reading the file again.
                String vcardText = attachment.readText(context);
                // Only the first contact the RPC parses is used for the question shown.
                VcardContact vcardContact = (VcardContact) conversationItem.rpc.parseVcard(vcardText).get(0);
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context);
                materialAlertDialogBuilder.setMessage(context.getString(R.string.ask_start_chat_with, vcardContact.displayName));
                materialAlertDialogBuilder.setPositiveButton(android.R.string.ok, new TaggedAction(4, this, vcardText)).setNegativeButton(R.string.cancel, null).show();
                return;
            } catch (RpcException e) {
                // A parse failure is logged and shown as a short generic error toast, with no
                // dialog.
                Rect tempRect = ConversationItem.tempRect;
                Log.e("ConversationItem", "failed to parse vCard", e);
                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        int instanceCount = MediaPreviewActivity.instanceCount;
        // Images, and any slide that has a preview, open the preview screen only when the
        // attachment has a URI. A slide without a URI falls through to the check below, which also
        // skips it.
        if ((slide instanceof ImageSlide) || slide.hasPreview()) {
            if (attachment.getUri() != null) {
                Intent intent = new Intent(context, MediaPreviewActivity.class);
                // The read grant lets the preview activity open the attachment URI it is handed.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("dc_msg_id", slide.msgId);
                intent.putExtra("address", conversationItem.recipient.address);
                intent.putExtra("outgoing", conversationItem.messageRecord.isOutgoing());
                intent.putExtra("left_is_recent", false);
                context.startActivity(intent);
                return;
            }
        }
        if (attachment.getUri() != null) {
            // Every other attachment with a URI is handed to a VIEW action by message id. A slide
            // with no URI causes nothing.
            AccountHolder.openForAction(slide.msgId, context, "android.intent.action.VIEW");
        }
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
        switch (this.type) {
            case 21:
                actionMode.getMenuInflater().inflate(R.menu.gallery_action_menu, menu);
                actionMode.setTitle("1");
                ((GalleryFragment) this.target).updateMenu(menu);
                break;
            case 22:
                ContactSelectionListFragment contactSelectionListFragment = (ContactSelectionListFragment) this.target;
                contactSelectionListFragment.getActivity().getMenuInflater().inflate(R.menu.contact_selection_action_menu, menu);
                // true ^ x is !x: the delete item is hidden when the list already shows blocked
                // contacts.
                menu.findItem(R.id.delete_chat).setVisible(true ^ contactSelectionListFragment.isBlockedList());
                contactSelectionListFragment.updateTitle(actionMode);
                break;
            default:
                // The member list reuses the gallery menu but shows only delete, hiding the item
                // actions that apply only to gallery media.
                actionMode.getMenuInflater().inflate(R.menu.gallery_action_menu, menu);
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.details).setVisible(false);
                menu.findItem(R.id.show_in_chat).setVisible(false);
                menu.findItem(R.id.save).setVisible(false);
                menu.findItem(R.id.share).setVisible(false);
                menu.findItem(org.thoughtcrime.securesms.R.id.forward).setVisible(false);
                menu.findItem(R.id.menu_resend).setVisible(false);
                menu.findItem(R.id.menu_select_all).setVisible(false);
                actionMode.setTitle("1");
                return true;
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
        switch (this.type) {
            case 21:
                return false;
            case 22:
                return false;
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode actionMode, MenuItem menuItem) {
        boolean handled = true;
        switch (this.type) {
            case 21:
                int itemId = menuItem.getItemId();
                GalleryFragment galleryFragment = (GalleryFragment) this.target;
                // The view model is scoped to the hosting activity, so every fragment in that
                // activity shares the same instance.
                viewmodel.GalleryViewModel viewModel = (viewmodel.GalleryViewModel) new ViewModelProvider(galleryFragment.requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(viewmodel.GalleryViewModel.class);
                if (itemId == R.id.details) {
                    galleryFragment.showMessageInfo(MessageActionsFragment.getSingleMessage(galleryFragment.getListAdapter().getSelectedMessages()));
                    actionMode.finish();
                } else if (itemId == R.id.delete) {
                    int chatId = galleryFragment.chatId;
                    Set selectedMessages = galleryFragment.getListAdapter().getSelectedMessages();
                    // Both delete callbacks wrap the same view model with kind 0. confirmDelete
                    // receives the selection as message ids.
                    ViewModelCallback callback = new ViewModelCallback(viewModel, 0);
                    ViewModelCallback secondCallback = new ViewModelCallback(viewModel, 0);
                    galleryFragment.confirmDelete(chatId, DcMsg.msgSetToIds(selectedMessages), callback, secondCallback);
                    // finish() ends the mode, and onDestroyActionMode then clears the selection.
                    // The ids were already taken from the selection above, so clearing it does not
                    // affect them.
                    actionMode.finish();
                } else if (itemId == R.id.share) {
                    DcMsg message = MessageActionsFragment.getSingleMessage(galleryFragment.getListAdapter().getSelectedMessages());
                    Context context = galleryFragment.getContext();
                    // Sharing leaves the action mode open, so the selection stays after the share
                    // intent starts.
                    AccountHolder.openForAction(message.getId(), context, "android.intent.action.SEND");
                } else if (itemId == org.thoughtcrime.securesms.R.id.forward) {
                    // The relaying chat list picks the chats; its selection sends the messages there.
                    Intent forward = new Intent(galleryFragment.getContext(), org.thoughtcrime.securesms.ConversationListRelayingActivity.class);
                    forward.putExtra("forwarded_message_accid", AccountHolder.getDcContext(galleryFragment.getContext()).getAccountId());
                    forward.putExtra("forwarded_message_ids", DcMsg.msgSetToIds(galleryFragment.getListAdapter().getSelectedMessages()));
                    galleryFragment.startActivity(forward);
                    actionMode.finish();
                } else if (itemId == R.id.menu_add_to_home_screen) {
                    FragmentActivity activity = galleryFragment.getActivity();
                    WebxdcActivity.addToHomeScreen(MessageActionsFragment.getSingleMessage(galleryFragment.getListAdapter().getSelectedMessages()).getId(), activity);
                    actionMode.finish();
                } else if (itemId == R.id.show_in_chat) {
                    galleryFragment.openConversation(MessageActionsFragment.getSingleMessage(galleryFragment.getListAdapter().getSelectedMessages()));
                } else if (itemId == R.id.save) {
                    Set selectedMessages = galleryFragment.getListAdapter().getSelectedMessages();
                    // Saving runs only through runWithPermission. The TaggedAction of kind 7
                    // carries this selection set into the deferred save.
                    StoragePermission.runWithPermission(galleryFragment.getContext(), new TaggedAction(7, galleryFragment, selectedMessages));
                } else if (itemId == R.id.menu_resend) {
                    galleryFragment.resendMessages(galleryFragment.getListAdapter().getSelectedMessages());
                } else if (itemId == R.id.menu_select_all) {
                    GalleryAdapter galleryAdapter = galleryFragment.getListAdapter();
                    // Select-all replaces the selection with every item from the source, then
                    // redraws. Example: with 12 items the title becomes "12" and the menu is
                    // updated for 12 selected.
                    HashSet selected = galleryAdapter.selected;
                    selected.clear();
                    selected.addAll(galleryAdapter.source.getAll());
                    galleryAdapter.notifyDataSetChanged();
                    galleryFragment.actionMode.setTitle(String.valueOf(galleryFragment.getListAdapter().selected.size()));
                    galleryFragment.updateMenu(galleryFragment.actionMode.getMenu());
                } else {
                    handled = false;
                }
                return handled;
            case 22:
                ContactSelectionListFragment contactSelectionListFragment = (ContactSelectionListFragment) this.target;
                int itemId2 = menuItem.getItemId();
                if (itemId2 == R.id.menu_select_all) {
                    contacts.ContactAdapter contactAdapter = contactSelectionListFragment.getContactAdapter();
                    // The sparse array maps a list position to a contact id, so the adapter can
                    // tell which rows are selected.
                    SparseIntArray selectedContacts = contactAdapter.selectedContacts;
                    selectedContacts.clear();
                    // Select every listed contact at its position in the item list.
                    int index = 0;
                    while (true) {
                        int[] contactIds = contactAdapter.contactIds;
                        if (index >= contactIds.length) {
                            break;
                        }
                        int contactId = contactIds[index];
                        // Ids that are zero or negative are never selected. Example: ids {5, 0,
                        // 9}, with 9 in row 2 and 5 in row 4, gives {4→5, 2→9}.
                        if (contactId > 0) {
                            ArrayList items = contactAdapter.items;
                            int position = 0;
                            while (true) {
                                // A linear search through the items for each id, so the work grows
                                // with ids times items. An id with no matching item sets position
                                // to -1 and is skipped.
                                if (position < items.size()) {
                                    if (((contacts.ContactItem) items.get(position)).id != contactId
                                            || ((contacts.ContactItem) items.get(position)).id == Integer.MIN_VALUE) {
                                        position++;
                                        continue;
                                    }
                                } else {
                                    position = -1;
                                }
                                if (position >= 0) {
                                    selectedContacts.put(position, contactId);
                                }
                                break;
                            }
                        }
                        index++;
                    }
                    contactAdapter.notifyDataSetChanged();
                    contactSelectionListFragment.updateTitle(contactSelectionListFragment.actionMode);
                    return true;
                }
                if (itemId2 == R.id.menu_view_profile) {
                    contacts.ContactAdapter contactAdapter = contactSelectionListFragment.getContactAdapter();
                    // The profile opens only when exactly one contact is selected. valueAt(0) is
                    // that contact's id, and the mode stays open afterwards.
                    if (contactAdapter.selectedContacts.size() == 1) {
                        int contactId = contactAdapter.selectedContacts.valueAt(0);
                        Intent intent = new Intent(contactSelectionListFragment.getContext(), ProfileActivity.class);
                        intent.putExtra("contact_id", contactId);
                        contactSelectionListFragment.getContext().startActivity(intent);
                    }
                } else if (itemId2 == R.id.delete_chat) {
                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(contactSelectionListFragment.getActivity());
                    materialAlertDialogBuilder.setMessage(R.string.ask_delete_contacts);
                    // -1 is DialogInterface.BUTTON_POSITIVE, the delete button that gets styled.
                    // The deletion itself runs only when the user confirms, through FragmentAction
                    // kind 4.
                    ActivityChecks.styleButton(materialAlertDialogBuilder.setPositiveButton(R.string.delete, new FragmentAction(contactSelectionListFragment, 4)).setNegativeButton(R.string.cancel, null).show(), -1);
                } else {
                    handled = false;
                }
                return handled;
            default:
                MemberListFragment memberListFragment = (MemberListFragment) this.target;
                if (menuItem.getItemId() == R.id.delete) {
                    MemberAdapter memberAdapter = memberListFragment.adapter;
                    memberAdapter.getClass();
                    // A copy of the selection is handed to the dialog. onDestroyActionMode clears
                    // the adapter's set, and without the copy the confirmed ids would vanish
                    // before the user answers.
                    HashSet selectedIds = new HashSet(memberAdapter.selectedIds);
                    StringBuilder names = new StringBuilder();
                    Iterator it = selectedIds.iterator();
                    while (true) {
                        boolean hasNext = it.hasNext();
                        if (!hasNext) {
                            break;
                        }
                        int contactId = ((Integer) it.next()).intValue();
                        // Names are joined with ", ", for example "Ann, Bo". The order follows
                        // HashSet iteration, so it may differ from the list order.
                        if (names.length() > 0) {
                            names.append(", ");
                        }
                        names.append(memberListFragment.dcContext.getContact(contactId).getDisplayName());
                    }
                    DcChat chat = memberListFragment.dcContext.getChat(memberListFragment.chatId);
                    // Removal happens only when the user confirms. ConfirmAction, with kind 2,
                    // receives this dispatcher, the copied ids and the action mode.
                    MaterialAlertDialogBuilder materialAlertDialogBuilder2 = new MaterialAlertDialogBuilder(memberListFragment.requireContext()).setPositiveButton(R.string.remove, new actions.ConfirmAction(this, selectedIds, actionMode, 2)).setNegativeButton(android.R.string.cancel, null);
                    // Broadcast lists use their own wording, and the joined names are formatted
                    // into either message.
                    int messageRes = chat.isOutBroadcast() ? R.string.ask_remove_from_broadcast : R.string.ask_remove_members;
                    Object[] formatArgs = {names};
                    materialAlertDialogBuilder2.setMessage(memberListFragment.formatString(formatArgs, messageRes));
                    ActivityChecks.styleButton(materialAlertDialogBuilder2.show(), -1);
                } else {
                    handled = false;
                }
                return handled;
        }
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode actionMode) {
        switch (this.type) {
            case 21:
                GalleryFragment galleryFragment = (GalleryFragment) this.target;
                galleryFragment.actionMode = null;
                GalleryAdapter galleryAdapter = galleryFragment.getListAdapter();
                galleryAdapter.selected.clear();
                galleryAdapter.notifyDataSetChanged();
                return;
            case 22:
                ContactSelectionListFragment contactSelectionListFragment = (ContactSelectionListFragment) this.target;
                contactSelectionListFragment.actionMode = null;
                contacts.ContactAdapter contactAdapter = contactSelectionListFragment.getContactAdapter();
                contactAdapter.selectedContacts.clear();
                contactAdapter.notifyDataSetChanged();
                return;
            default:
                MemberListFragment memberListFragment = (MemberListFragment) this.target;
                memberListFragment.actionMode = null;
                MemberAdapter memberAdapter = memberListFragment.adapter;
                memberAdapter.selectedIds.clear();
                memberAdapter.notifyDataSetChanged();
                return;
        }
    }

    @Override
    public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance("EC", (Provider) this.target);
    }

    /**
     * Rebuilds framework media items from Parcels and passes them to the held Result. A List of
     * Parcels becomes a list of items, and a single Parcel becomes one item. Anything else,
     * including null, is sent as null.
     */
    public void sendResult(Object obj) {
        MediaBrowserService.Result result = (MediaBrowserService.Result) this.target;
        boolean isList = obj instanceof List;
        ArrayList arrayList = null;
        if (isList) {
            List list = (List) obj;
            if (list != null) {
                arrayList = new ArrayList(list.size());
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Parcel parcel = (Parcel) it.next();
                    // Reading starts from the parcel's beginning. After writing, the position sits
                    // at the end, and unmarshalling from there would read nothing.
                    parcel.setDataPosition(0);
                    arrayList.add((MediaBrowser.MediaItem) MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel));
                    // Each parcel is recycled right after it is read. The caller must not touch
                    // the parcels once they have been passed in.
                    parcel.recycle();
                }
            }
            // A null list reaches this call with arrayList still null, so the result receives
            // null.
            result.sendResult(arrayList);
            return;
        }
        if (obj instanceof Parcel) {
            Parcel parcel2 = (Parcel) obj;
            parcel2.setDataPosition(0);
            result.sendResult((MediaBrowser.MediaItem) MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel2));
            parcel2.recycle();
            return;
        }
        result.sendResult(null);
    }

    public ActionDispatcher setUsage(int usage) {
        // A requested usage of 16 is passed to the builder as 12. Every other value goes through
        // unchanged, and `this` is returned for chaining.
        if (usage == 16) {
            usage = 12;
        }
        ((AudioAttributes.Builder) this.target).setUsage(usage);
        return this;
    }

    public void applyUsage(int usage) {
        setUsage(usage);
    }

    /**
     * The error is always logged. It reaches listeners only when the dispatcher has a handler, and
     * then it is delivered on that handler's thread.
     */
    public void onAudioSinkError(Exception exc) {
        app.tasks.Logger2.error("MediaCodecAudioRenderer", "Audio sink error", exc);
        audio.AudioEventDispatcher dispatcher = ((MediaClockRenderer) this.target).eventDispatcher;
        Handler handler = (Handler) dispatcher.handler;
        if (handler != null) {
            handler.post(new DispatchTask(5, dispatcher, exc));
        }
    }

    // Groups migrations by start version, each group keyed by end version.
    public void addMigrations(migration.SchemaMigration... migrations) {
        // Entries with the same start and end versions replace earlier ones, so the last one given
        // wins and a warning is logged. Example: 1→2, 1→3, 2→3 gives {1: {2, 3}, 2: {3}}, each
        // inner TreeMap sorted by end version.
        NullChecks.checkNotNull(migrations, "migrations");
        for (migration.SchemaMigration schemaMigration : migrations) {
            int startVersion = schemaMigration.startVersion;
            int endVersion = schemaMigration.endVersion;
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.target;
            Object startKey = Integer.valueOf(startVersion);
            Object obj = linkedHashMap.get(startKey);
            if (obj == null) {
                obj = new TreeMap();
                linkedHashMap.put(startKey, obj);
            }
            TreeMap treeMap = (TreeMap) obj;
            if (treeMap.containsKey(Integer.valueOf(endVersion))) {
                Log.w("ROOM", "Overriding migration " + treeMap.get(Integer.valueOf(endVersion)) + " with " + schemaMigration);
            }
            treeMap.put(Integer.valueOf(endVersion), schemaMigration);
        }
    }

    public void putString(String key, String value) {
        // keyTypes records which value kind each known key accepts. Keys it does not list accept
        // anything, and a listed key of another kind throws before the bundle is touched.
        Integer keyType = (Integer) AnnouncementPoster.keyTypes.get(key);
        if (keyType != null && keyType.intValue() != 1) {
            throw new IllegalArgumentException(numeric.LogFormatter.concat("The ", key, " key cannot be used to put a String"));
        }
        ((Bundle) this.target).putCharSequence(key, value);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Kind 2 is the one the error message names as Bitmap. Text keys (kind 1) and other kinds
        // are refused here.
        Integer keyType = (Integer) AnnouncementPoster.keyTypes.get(key);
        if (keyType != null && keyType.intValue() != 2) {
            throw new IllegalArgumentException(numeric.LogFormatter.concat("The ", key, " key cannot be used to put a Bitmap"));
        }
        ((Bundle) this.target).putParcelable(key, bitmap);
    }

    public void putLong2(long value, String key) {
        // Only keys of kind 0, or unlisted keys, may hold a long.
        Integer keyType = (Integer) AnnouncementPoster.keyTypes.get(key);
        if (keyType != null && keyType.intValue() != 0) {
            throw new IllegalArgumentException(numeric.LogFormatter.concat("The ", key, " key cannot be used to put a long"));
        }
        ((Bundle) this.target).putLong(key, value);
    }

    /**
     * The key must be unlisted or of kind 3. The framework Rating is then stored as a parcelable
     * under that key.
     */
    public void putRating(String key, media.RatingHolder ratingHolder) {
        float value = ratingHolder.value;
        int style = ratingHolder.style;
        Integer keyType = (Integer) AnnouncementPoster.keyTypes.get(key);
        if (keyType != null && keyType.intValue() != 3) {
            throw new IllegalArgumentException(numeric.LogFormatter.concat("The ", key, " key cannot be used to put a Rating"));
        }
        Bundle bundle = (Bundle) this.target;
        // The framework Rating is created once and cached on the holder.
        Object rating = ratingHolder.rating;
        if (rating == null) {
            if (ratingHolder.isRated()) {
                boolean positive = false;
                switch (style) {
                    case 1:
                        // A heart or thumb rating counts as positive only when the value is
                        // exactly 1.0. Any other rated value gives the negative form.
                        if (style == 1 && value == 1.0f) {
                            positive = true;
                        }
                        rating = Rating.newHeartRating(positive);
                        ratingHolder.rating = rating;
                        break;
                    case 2:
                        if (style == 2 && value == 1.0f) {
                            positive = true;
                        }
                        rating = Rating.newThumbRating(positive);
                        ratingHolder.rating = rating;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // Styles 3 to 5 pass the style number itself as the star count to
                        // newStarRating.
                        rating = Rating.newStarRating(style, ratingHolder.getStarRating());
                        ratingHolder.rating = rating;
                        break;
                    case 6:
                        rating = Rating.newPercentageRating((style == 6 && ratingHolder.isRated()) ? value : -1.0f);
                        ratingHolder.rating = rating;
                        break;
                    // An unknown style leaves the rating null and nothing is cached. Null is then
                    // stored under the key, and the next call tries again.
                    default:
                        rating = null;
                        break;
                }
            } else {
                // An unrated holder still caches an unrated Rating of its style, so later calls
                // reuse it.
                rating = Rating.newUnratedRating(style);
                ratingHolder.rating = rating;
            }
        }
        bundle.putParcelable(key, (Parcelable) rating);
    }

    public void putCharSequence2(String key, CharSequence charSequence) {
        // Same rule as putString: kind 1 or an unlisted key. Any CharSequence may be stored, not
        // just a String.
        Integer keyType = (Integer) AnnouncementPoster.keyTypes.get(key);
        if (keyType != null && keyType.intValue() != 1) {
            throw new IllegalArgumentException(numeric.LogFormatter.concat("The ", key, " key cannot be used to put a CharSequence"));
        }
        ((Bundle) this.target).putCharSequence(key, charSequence);
    }

    @Override
    public cache.CacheEntry getOrCreateCache(int kind) {
        if (kind == 5) {
            return cache.EmptyCacheEntry.INSTANCE;
        }
        if (((cache.SharedCacheEntry) this.target) == null) {
            this.target = new cache.SharedCacheEntry();
        }
        return (cache.SharedCacheEntry) this.target;
    }

    public void scaleImage(float scale, float focusX, float focusY) {
        zoom.ZoomController zoomController = (zoom.ZoomController) this.target;
        // Zooming in is allowed only while the current scale is below maxScale, while zooming out
        // (scale below 1) is always allowed. Example: at maxScale, 1.2 is ignored and 0.8 is
        // applied.
        if (zoomController.getScale() < zoomController.maxScale || scale < 1.0f) {
            zoomController.getClass();
            // The scale is applied around the gesture focus, so the point under the fingers stays
            // in place on screen. applyMatrix then pushes the matrix to the view.
            zoomController.scaleMatrix.postScale(scale, scale, focusX, focusY);
            zoomController.applyMatrix();
        }
    }

    @Override
    public View findViewAt(int index) {
        return ((ScrollContainer) this.target).getChildAt(index);
    }

    public void onQuoteClicked(DcMsg dcMsg) {
        MessageListFragment fragment = (MessageListFragment) this.target;
        // A null message means the quoted original was deleted or never existed. The user gets a
        // toast and nothing scrolls.
        if (dcMsg == null) {
            Log.i("h2", "Clicked on a quote or jump-to-original whose original message was deleted/non-existing.");
            Toast.makeText(fragment.getContext(), R.string.original_message_deleted, Toast.LENGTH_SHORT).show();
            return;
        }
        int chatId = dcMsg.getChatId();
        // Chat id 0, or the chat already shown, scrolls within this list. Any other chat opens
        // that conversation at the quoted message's position.
        if (chatId != 0 && chatId != fragment.chatId) {
            // A fragment no longer attached to its activity has nothing to start the chat from.
            if (fragment.getActivity() == null) {
                Log.e("h2", "Activity was null");
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), ConversationActivity.class);
            intent.putExtra("chat_id", chatId);
            intent.putExtra("starting_position", DcMsg.getMessagePosition(dcMsg, AccountHolder.getDcContext(fragment.getContext())));
            // CLEAR_TOP removes any activities stacked above an existing instance of the target
            // activity instead of stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ConversationActivity conversationActivity = (ConversationActivity) fragment.getActivity();
            // The current activity stops observing its controller before it starts the next
            // conversation.
            conversationActivity.controller.detach(conversationActivity.observer);
            conversationActivity.startActivity(intent);
            return;
        }
        int position = dcMsg.getId();
        // The search is by message id. `position` holds that id, not a list row.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) fragment.messageList.getLayoutManager();
        MessageListAdapter messageAdapter = (MessageListAdapter) fragment.messageList.getAdapter();
        if (messageAdapter == null) {
            return;
        }
        int[] ids = messageAdapter.messageIds;
        int targetPosition = -1;
        int index = 0;
        while (true) {
            if (index < ids.length) {
                if (ids[index] != position) {
                    index++;
                } else {
                    // The adapter stores ids oldest first and shows the newest in row 0, so the
                    // list position is reversed: with 5 ids, index 1 gives position 3.
                    targetPosition = (ids.length - 1) - index;
                    break;
                }
            } else {
                break;
            }
        }
        boolean smooth = false;
        if (linearLayoutManager != null) {
            // Distance is measured to the nearer edge of the visible range. Example: rows 20 to 30
            // visible, target 12, gives min(8, 18) = 8, under 15, so the scroll is smooth.
            int distance = Math.min(Math.abs(targetPosition - linearLayoutManager.findFirstVisibleItemPosition()), Math.abs(targetPosition - linearLayoutManager.findLastVisibleItemPosition()));
            if (distance < 15) {
                smooth = true;
            }
            Log.i("h2", "Scrolling to destMsg, smoth: " + smooth + ", distance: " + distance);
        }
        if (targetPosition != -1) {
            // The scroll is posted to the list's queue, so it runs after the current layout and
            // event handling finish.
            fragment.messageList.post(new DeregisterTask(fragment, smooth, targetPosition, 1));
        } else {
            Log.e("h2", "msgId not found for scrolling: " + position);
        }
    }

    /**
     * commit writes synchronously. The lock matches the emptiness check in the constructor.
     */
    public synchronized void clearPreferences() {
        ((SharedPreferences) this.target).edit().clear().commit();
    }

    @Override
    public MessageDigest getMessageDigest(String string) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(string, (Provider) this.target);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    public Set getUnmodifiableSet() {
        // The wrapper is made while holding the set's own lock. It is a read-only view, so later
        // changes to the set show through it.
        synchronized (((HashSet) this.target)) {
            return Collections.unmodifiableSet((HashSet) this.target);
        }
    }

    @Override
    public int getBottomMargin(View view) {
        // Decorated bottom plus the bottom margin gives the outer bottom edge. Example: 200 with
        // margin 8 returns 208.
        MarginParams marginParams = (MarginParams) view.getLayoutParams();
        return ScrollContainer.getDecoratedBottom(view) + marginParams.bottomMargin;
    }

    @Override
    public int getAvailableHeight() {
        ScrollContainer scrollContainer = (ScrollContainer) this.target;
        return scrollContainer.height - scrollContainer.getPaddingBottom();
    }

    @Override
    public Signature getSignature(String string) throws NoSuchAlgorithmException {
        return Signature.getInstance(string, (Provider) this.target);
    }

    @Override
    public KeyFactory getKeyFactory(String string) throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(string, (Provider) this.target);
    }

    public void sendChildrenResult(String mediaId, List list, Bundle bundle) throws RemoteException {
        // The reply bundle names the parent item and repeats the request options. The
        // change-notification options are put in as null.
        Bundle data = new Bundle();
        data.putString("data_media_item_id", mediaId);
        data.putBundle("data_options", bundle);
        data.putBundle("data_notify_children_changed_options", null);
        // When the list is null, the item-list key is left out entirely, so the receiver can tell
        // no result from an empty one.
        if (list != null) {
            data.putParcelableArrayList("data_media_item_list", compat.ShortcutUtil.toArrayList(list, MediaBrowserCompat.MediaItem.CREATOR));
        }
        // Message.obtain takes a message from the shared pool. Sending throws RemoteException when
        // the receiving side of the Messenger is gone.
        Message obtainMessage = Message.obtain();
        obtainMessage.what = 3;
        obtainMessage.arg1 = 2;
        obtainMessage.setData(data);
        ((Messenger) this.target).send(obtainMessage);
    }

    /**
     * Builds from the same builder that setUsage configured, so usages must be set before this
     * call to take effect.
     */
    public media.AudioAttributesWrapper buildAudioAttributes() {
        return new media.AudioAttributesWrapper(((AudioAttributes.Builder) this.target).build(), 0);
    }
}
