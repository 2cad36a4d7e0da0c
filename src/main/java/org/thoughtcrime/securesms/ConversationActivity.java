/*
 * Runs the screen for one chat, named by the chat_id extra. onCreate wires the views, a headless
 * message-list fragment, swipe and touch handling and the compose row, then subscribes to message
 * and chat changes. Each such event calls loadStateAsync, which reads the chat, its message ids
 * and any group notices on a worker and applies them together on the main thread. Text, voice,
 * stickers, files and contacts each become a DcMsg handed to the core off the main thread, and
 * text and files carry the pending quote. Menus, permission answers and activity results route
 * picked files, photos, edited images, mute, calls and location streaming, and onDestroy drops the
 * event subscription.
 */
package org.thoughtcrime.securesms;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcEvent;
import com.b44t.messenger.DcMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.components.InputAwareLayout;
import org.thoughtcrime.securesms.components.InputPanel;
import org.thoughtcrime.securesms.components.emoji.MediaKeyboard;
import org.thoughtcrime.securesms.geolocation.LocationStreamingService;
import org.thoughtcrime.securesms.reactions.AddReactionView;

import accounts.AccountHolder;
import accounts.DcEventCenter;
import accounts.DcEventListener;
import app.attachments.Navigator;
import app.backup.ActivityChecks;
import app.calls.control.CallController;
import app.dispatch.ActionDispatcher;
import app.playback.TaskRunnable;
import app.quotes.QuoteModel;
import app.ui.AaMailHelper;
import app.ui.MessageListFragment;
import app.ui.AttachContactSheet;
import app.ui.BaseActivity;
import app.ui.ChatMuteListener;
import app.ui.ConversationCallback;
import app.ui.ConversationHost;
import app.ui.ConversationSwipeCallback;
import app.ui.FragmentHolder;
import app.ui.KeyboardPaddingListener;
import app.ui.ReactionScrollListener;
import app.ui.TouchForwarder;
import app.ui.UiActionRunnable;
import concurrent.SuccessListener;
import input.MediaListener;
import ui.click.StatsObserver;

/** The chat screen: messages of one chat, the compose row with emoji/sticker panel, attachments, quotes and mute. */
public class ConversationActivity extends BaseActivity implements ConversationHost, MediaListener, DcEventListener {
    /**
     * Request codes for startActivityForResult and requestPermissions, so each must stay distinct.
     * The audio permission request passes 0, which onRequestPermissionsResult does not match, so
     * after granting it the user picks voice again to start recording.
     */
    private static final int PICK_FILE = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int PICK_IMAGE_TO_EDIT = 3;
    private static final int EDIT_IMAGE = 4;
    private static final int REQUEST_LOCATION = 5;
    private static final int REQUEST_PHOTOS = 6;
    /**
     * Mute durations in seconds, indexed by the choice in the conversation_mute_durations array,
     * so that array's order and length must match this one. For example, choice 1 gives 8 * 3600 =
     * 28800 seconds. The final -1 goes to ChatMuteListener.onTick unchanged.
     */
    private static final long[] MUTE_SECONDS = {3600, 8 * 3600, 24 * 3600, 7 * 24 * 3600, -1};

    /**
     * Both this and requestManager are set to the activity itself in onCreate, and requestManager
     * supplies the muted string to TitleView.bind.
     */
    public Context context;
    public Context requestManager;
    public DcContext dcContext;
    /**
     * Read from the chat_id extra and 0 when it is absent. It stays fixed for the screen's
     * lifetime, and every core call here uses it.
     */
    public int chatId;
    /**
     * Replaced by each state load on the main thread, and the menus and showContactActions read
     * whichever copy is current.
     */
    public DcChat chat;
    public TitleView titleView;
    public InputAwareLayout inputLayout;
    public View bottomPanel;
    public InputPanel inputPanel;
    public MediaKeyboard emojiDrawer;
    public AddReactionView addReactionView;
    public EventController controller;
    /** The group notice bar: the latest notice; a tap lists them all. */
    public app.ui.AnnouncementView noticeBar;
    /**
     * Set to this in onCreate, and the same instance must go to both attach and detach so that the
     * subscription really ends.
     */
    public DcEventListener observer;
    /**
     * True when the last loaded chat cannot send. It hides the bottom panel and makes sendText,
     * sendSticker and the clipboard suggestion do nothing.
     */
    public boolean attachmentsLocked;
    /**
     * The message that the next text or file quotes, or null. handleReplyMessage(null) clears it
     * as soon as a send has taken it.
     */
    public DcMsg quoteMsg;
    /** The message list's fragment: quote taps, swipe to reply, the reaction row while scrolling. */
    public MessageListFragment messages;
    private RecyclerView list;
    private final MessageAdapter adapter = new MessageAdapter();
    private View quoteBar;
    private TextView quoteText;
    /**
     * Created on the first camera pick. Its imageCaptureUri is read back when TAKE_PHOTO returns.
     */
    private Navigator navigator;
    /**
     * Its pendingTask is non-null while a voice recording runs, and the send button and onDestroy
     * both branch on that.
     */
    private final app.media.RecordingController recorder = new app.media.RecordingController(this);

    /** Result of a state load: listeners get it on the main thread once it is there. */
    public static final class StateLoad {
        private final List<SuccessListener> listeners = new ArrayList<>();
        private boolean done;
        private Object value;

        /**
         * A listener that arrives after completion runs through runOnMain with the stored value,
         * and earlier ones wait in the list. Sharing one lock with complete means each listener
         * lands in exactly one of the two paths.
         */
        public synchronized void addListener(SuccessListener listener) {
            if (done) ActivityChecks.runOnMain(() -> listener.onSuccess(value));
            else listeners.add(listener);
        }

        /**
         * Stores the result and calls the queued listeners on the calling thread, which in
         * loadStateAsync is the main thread. Clearing the list afterwards leaves later listeners
         * to the done branch of addListener.
         */
        synchronized void complete(Object result) {
            done = true;
            value = result;
            for (SuccessListener l : listeners) l.onSuccess(result);
            listeners.clear();
        }
    }

    /** The screen's subscription to chat core events. */
    public static final class EventController {
        private final DcEventCenter center;

        EventController(Context context) {
            center = AccountHolder.getEventCenter(context);
        }

        /**
         * Registers the same listener once per event id, so passing no ids registers nothing.
         */
        public void attach(DcEventListener listener, int... eventIds) {
            for (int id : eventIds) center.addListener(id, listener);
        }

        /**
         * Takes no ids, so removal goes by the listener alone.
         */
        public void detach(DcEventListener listener) {
            center.removeListener(listener);
        }
    }

    /** Toolbar title: a letter tile in the chat's color, its name and its state. */
    public static final class TitleView extends LinearLayout {
        private final TextView avatar;
        private final TextView title;
        private final TextView subtitle;

        /**
         * Builds its children in code: an avatar tile of 36 dp converted to pixels by screen
         * density, then a vertical column for title and subtitle, indented by a third of that
         * size. At density 2.0, for example, the tile is 72 px wide and the indent is 24 px.
         */
        public TitleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setGravity(Gravity.CENTER_VERTICAL);
            avatar = new TextView(context);
            avatar.setGravity(Gravity.CENTER);
            avatar.setTextColor(0xFFFFFFFF);
            int size = Math.round(36 * getResources().getDisplayMetrics().density);
            addView(avatar, new LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(size / 3, 0, 0, 0);
            title = new TextView(context);
            title.setTextSize(18);
            subtitle = new TextView(context);
            texts.addView(title);
            texts.addView(subtitle);
            addView(texts);
        }

        public void bind(Context requestManager, DcChat chat) {
            String name = chat.getName();
            title.setText(name);
            // Takes the first code point of the name, upper-cased, so a leading surrogate pair
            // stays whole. A null or empty name shows #.
            avatar.setText(TextUtils.isEmpty(name) ? "#" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
            GradientDrawable tile = new GradientDrawable();
            tile.setShape(GradientDrawable.OVAL);
            // Forces full alpha so the tile is opaque whatever alpha the chat color carries; for
            // example, 0x00336699 becomes 0xFF336699.
            tile.setColor(chat.getColor() | 0xFF000000);
            avatar.setBackground(tile);
            // The subtitle appears only for muted chats and is hidden otherwise.
            subtitle.setText(chat.isMuted() ? requestManager.getString(R.string.conversation_muted) : "");
            subtitle.setVisibility(chat.isMuted() ? VISIBLE : GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        context = this;
        requestManager = this;
        observer = this;
        dcContext = AccountHolder.getContext(this);
        chatId = getIntent().getIntExtra("chat_id", 0);
        chat = dcContext.getChat(chatId);
        // Kept in step with chat here and again in every state load.
        adapter.dcChat = chat;
        titleView = findViewById(R.id.title_view);
        inputLayout = findViewById(R.id.layout_container);
        bottomPanel = findViewById(R.id.bottom_panel);
        inputPanel = findViewById(R.id.input_panel);
        emojiDrawer = findViewById(R.id.emoji_drawer);
        addReactionView = findViewById(R.id.add_reaction_view);
        quoteBar = findViewById(R.id.quote_bar);
        quoteText = findViewById(R.id.quote_text);
        TextView notice = findViewById(R.id.group_notice_bar);
        noticeBar = new app.ui.AnnouncementView(this, notice, notice);
        notice.setOnClickListener(v -> showGroupNotices());
        list = findViewById(R.id.conversation_list);
        // Row 0 is the newest message, at the bottom; positions count from it (DcMsg.getMessagePosition).
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        list.setAdapter(adapter);
        messages = new MessageListFragment();
        // commitNow adds the fragment at once, and the lines below then fill in its fields.
        getSupportFragmentManager().beginTransaction().add(messages, "messages").commitNow();
        messages.chatId = chatId;
        messages.messageList = list;
        messages.list = list;
        messages.addReactionView = addReactionView;
        // A picked reaction ends the selection that its long press started.
        addReactionView.onReacted = () -> {
            if (messages.actionMode != null) messages.actionMode.finish();
        };
        messages.scrollButton = findViewById(R.id.scroll_to_bottom);
        messages.bottomButton = messages.scrollButton;
        adapter.clickListener = new callbacks.FragmentCallback(messages);
        messages.scrollButton.setOnClickListener(v -> scrollToBottom());
        list.addOnScrollListener(new ReactionScrollListener(messages, this));
        // One swipe callback instance is attached through ItemTouchHelper and is also reached by
        // list touches through the forwarder.
        ConversationSwipeCallback swipe = new ConversationSwipeCallback(new FragmentHolder(messages, messages), new FragmentHolder(messages, messages));
        new ItemTouchHelper(swipe).attachToRecyclerView(list);
        list.addOnItemTouchListener(new TouchForwarder(new StatsObserver(swipe, 1), 1));

        titleView.bind(requestManager, chat);
        titleView.setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class).putExtra("chat_id", chatId)));
        // In one-to-one chats a long press offers the contact's actions; elsewhere
        // showContactActions returns false and leaves the press unhandled.
        titleView.setOnLongClickListener(v -> showContactActions());
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.menu_button).setOnClickListener(this::showMenu);
        findViewById(R.id.quote_close).setOnClickListener(v -> handleReplyMessage(null));
        inputPanel.setMediaListener(this);
        emojiDrawer.keyboardListener = inputPanel;
        // The pendingTask check picks the branch, so a recording started from the attach menu is
        // ended and sent by the next tap here instead of any typed text.
        inputPanel.actionView.setOnClickListener(v -> {
            if (recorder.pendingTask.get() != null) sendVoice();
            else sendText();
        });
        // Toggles between the soft keyboard and the emoji drawer, both tied to the input field.
        inputPanel.leadingView.setOnClickListener(v -> {
            if (emojiDrawer.isShowing()) inputLayout.showSoftkey(inputPanel.inputField);
            else inputLayout.show(inputPanel.inputField, emojiDrawer);
        });
        inputPanel.trailingView.setOnClickListener(this::showAttachMenu);
        inputLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardPaddingListener(this));

        controller = new EventController(this);
        // Only message changes and chat modifications are subscribed, and each of them reloads the
        // whole state.
        controller.attach(observer, DcContext.DC_EVENT_MSGS_CHANGED, DcContext.DC_EVENT_CHAT_MODIFIED);
        // The first load fills the list, and onCreate does not wait for it.
        loadStateAsync();
        int start = getIntent().getIntExtra("starting_position", -1);
        // Clamps the requested position to the last row, using the row count at the time the
        // posted runnable runs. With 25 rows a start of 40 becomes 24, and with no rows it becomes
        // 0.
        if (start >= 0) list.post(() -> list.scrollToPosition(Math.min(start, Math.max(0, adapter.getItemCount() - 1))));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the chat as noticed every time the screen comes to the front.
        dcContext.marknoticedChat(chatId);
        // Chats that cannot send get no clipboard image suggestion.
        if (!attachmentsLocked) {
            ActivityChecks.execute(new UiActionRunnable(clipboardImage(), getApplicationContext(), this, inputPanel, new StatsObserver(this, 4), 1));
        }
    }

    /** An image uri on the clipboard, if any, for the send suggestion. */
    private Uri clipboardImage() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Only the first clip item is examined. The method gives null when there is no clipboard
        // service, no clip, no items, or no uri in the first item.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getUri() == null) return null;
        // The type comes from the content resolver rather than the uri text, so an image uri
        // without a file extension still counts.
        String mime = getContentResolver().getType(clip.getItemAt(0).getUri());
        return mime != null && mime.startsWith("image/") ? clip.getItemAt(0).getUri() : null;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes first, so that no later event starts a reload for this screen.
        if (controller != null) controller.detach(observer);
        // A running recording is stopped on a worker. Its result is discarded, so nothing is sent.
        if (recorder.pendingTask.get() != null) ActivityChecks.execute(() -> {
            try {
                recorder.stopRecording();
            } catch (InterruptedException ignored) {
            }
        });
        super.onDestroy();
    }

    @Override
    public void onEvent(DcEvent event) {
        // Every subscribed event, whatever its kind or chat, triggers a full reload of this chat.
        loadStateAsync();
    }

    /** Reloads the chat and its messages off the main thread; the result tells whether the chat still exists. */
    public StateLoad loadStateAsync() {
        StateLoad load = new StateLoad();
        // The request id is bumped here on the main thread, and the new value travels with the
        // fetched notices, tying them to this load.
        int noticeRequest = ++noticeBar.requestId;
        ActivityChecks.execute(() -> {
            DcChat loaded = dcContext.getChat(chatId);
            int[] ids = dcContext.getChatMsgs(chatId, 0, 0);
            // Notices are fetched only for multi-user chats. Other chats pass an empty list, which
            // still goes to the notice bar.
            java.util.ArrayList<app.ui.AnnouncementItem> notices = loaded.isMultiUser()
                    ? app.ui.GroupNoticeUtils.getAnnouncements(chatId, this) : new java.util.ArrayList<>();
            // Every field and view update happens in this one main-thread block, so chat,
            // adapter.dcChat, attachmentsLocked and the title change together.
            ActivityChecks.runOnMain(() -> {
                new app.data.TaskRunnable(noticeBar, noticeRequest, notices, 6).run();
                chat = loaded;
                adapter.dcChat = loaded;
                attachmentsLocked = !loaded.canSend();
                bottomPanel.setVisibility(attachmentsLocked ? View.GONE : View.VISIBLE);
                titleView.bind(requestManager, loaded);
                // Measured before setIds. In this reverse layout, direction 1 points toward the
                // newest row. If the list could not scroll that way, the user was at the newest
                // message and the list follows new arrivals; otherwise the position stays.
                boolean atEnd = !list.canScrollVertically(1);
                adapter.setIds(ids);
                if (atEnd && ids.length > 0) list.scrollToPosition(0);
                // Completes with true when the reloaded chat has a non-zero id and false
                // otherwise, so listeners must check the value.
                load.complete(loaded.getId() != 0);
            });
        });
        return load;
    }

    /** Lists the group's notices, with new and delete (DeregisterTask kind 2, AnnouncementTask mode 2). */
    public void showGroupNotices() {
        ActivityChecks.execute(new app.ui.DeregisterTask(this, chatId, true));
    }

    /** Shows the newest message. */
    public void scrollToBottom() {
        // Position 0 is the newest row, and an empty list is left alone.
        if (adapter.getItemCount() > 0) list.scrollToPosition(0);
    }

    private void sendText() {
        // Input is trimmed, so whitespace-only text sends nothing. A locked chat also returns
        // before the field is cleared.
        String text = inputPanel.inputField.getText().toString().trim();
        if (text.isEmpty() || attachmentsLocked) return;
        DcMsg msg = new DcMsg(dcContext, DcMsg.DC_MSG_TEXT);
        msg.setText(text);
        // The quote is attached before handleReplyMessage(null) clears quoteMsg; reversing the
        // order would send the message without it.
        if (quoteMsg != null) msg.setQuote(quoteMsg);
        // The field and the quote bar clear at once, before the core has sent anything. The
        // message is built here and sent from a worker.
        inputPanel.inputField.setText("");
        handleReplyMessage(null);
        ActivityChecks.execute(() -> {
            dcContext.sendMsg(chatId, msg);
            ActivityChecks.runOnMain(() -> new ConversationCallback(this, 0).onSuccess(null));
        });
    }

    /** Ends the voice recording and sends it; the compose row comes back. */
    private void sendVoice() {
        // The compose row comes back before the recording stops, so the UI does not wait on the
        // worker.
        inputPanel.showParts();
        ActivityChecks.execute(() -> {
            try {
                // stopRecording blocks, hence the worker. A file of length 0 sends nothing, and
                // File.length also gives 0 for a path that does not exist.
                String path = recorder.stopRecording();
                if (new File(path).length() == 0) return;
                DcMsg msg = new DcMsg(dcContext, DcMsg.DC_MSG_VOICE);
                // Sent under the file's own name with a fixed audio/aac type, matching the .aac
                // blob created in the attach menu.
                msg.setFileAndDeduplicate(path, new File(path).getName(), "audio/aac");
                dcContext.sendMsg(chatId, msg);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and nothing is sent.
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Shows msg as the quote of the next message; null removes the quote. */
    public void handleReplyMessage(DcMsg msg) {
        quoteMsg = msg;
        quoteBar.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        if (msg != null) {
            // Shows the quoted text, or the file name when the message has no text.
            quoteText.setText(TextUtils.isEmpty(msg.getText()) ? msg.getFilename() : msg.getText());
            // Opens the keyboard so the reply can be typed at once.
            inputLayout.showSoftkey(inputPanel.inputField);
        }
    }

    /** Sends the contact as a vCard. */
    public void attachContact(int contactId) {
        DcContact contact = dcContext.getContact(contactId);
        // Builds a minimal vCard 4.0 holding only the email and full name, with every line ended
        // by CRLF as that format requires.
        String vcard = "BEGIN:VCARD\r\nVERSION:4.0\r\nEMAIL:" + contact.getAddr() + "\r\nFN:" + contact.getDisplayName() + "\r\nEND:VCARD\r\n";
        ActivityChecks.execute(new app.data.TaskRunnable(this, vcard, contactId, 5));
    }

    /** Attaches a picked file (type 0) or the suggested picture (type 1, its card closes), each as the type it has. */
    public void setMedia(int type, Uri uri) {
        if (type == 1) {
            app.ui.AaMailHelper.dismissPopup();
        }
        // An unresolved MIME type falls back to application/octet-stream below.
        String mime = app.backup.MailUtils.resolveMimeType(this, uri);
        // The quote is captured as a QuoteModel before the reply bar is cleared, and it stays
        // empty when nothing is quoted.
        java.util.Optional<QuoteModel> quote = quoteMsg == null ? java.util.Optional.empty() : java.util.Optional.of(new QuoteModel(quoteMsg));
        handleReplyMessage(null);
        ActivityChecks.execute(new TaskRunnable(this, uri, mime == null ? "application/octet-stream" : mime, quote, 8));
    }

    @Override
    public void sendSticker(Uri uri, String mimeType) {
        if (attachmentsLocked) return;
        ActivityChecks.execute(() -> {
            // The file name is the uri's last path segment, or sticker. Its extension, from the
            // last dot, names the blob file; without a dot the blob gets .webp. For example,
            // cat.png gives .png and cat gives .webp.
            String name = uri.getLastPathSegment() == null ? "sticker" : uri.getLastPathSegment();
            String path = AccountHolder.createBlobFile(dcContext, "sticker", name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".webp");
            // Bundled assets are addressed as /android_asset/…, and substring(15) drops that
            // 15-character prefix; /android_asset/stickers/a.webp becomes stickers/a.webp for the
            // AssetManager.
            String asset = uri.getPath() != null && uri.getPath().startsWith("/android_asset/") ? uri.getPath().substring(15) : null;
            try (InputStream in = asset != null ? getAssets().open(asset) : getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KiB chunks until read returns no bytes.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                // Any failure while opening or copying drops the sticker, and nothing is sent.
                return;
            }
            DcMsg msg = new DcMsg(dcContext, DcMsg.DC_MSG_STICKER);
            msg.setFileAndDeduplicate(path, name, mimeType);
            dcContext.sendMsg(chatId, msg);
        });
    }

    private void showAttachMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        // Item ids 1 to 5 are matched in the listener below. Id 2 is not named there and falls to
        // the final else, the contact sheet.
        menu.getMenu().add(0, 1, 0, R.string.attach_file);
        menu.getMenu().add(0, 2, 0, R.string.attach_contact_title);
        menu.getMenu().add(0, 3, 0, R.string.attach_camera);
        menu.getMenu().add(0, 4, 0, R.string.attach_edit_image);
        menu.getMenu().add(0, 5, 0, R.string.attach_voice_message);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE);
            } else if (item.getItemId() == 3) {
                if (navigator == null) navigator = new Navigator(this);
                navigator.capturePhoto(this, TAKE_PHOTO);
            } else if (item.getItemId() == 5) {
                // While recording, the send button ends and sends the voice message.
                if (!permissions.PermissionChecker.hasPermission(this, android.Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(new String[] {android.Manifest.permission.RECORD_AUDIO}, 0);
                } else if (recorder.startRecording(AccountHolder.createBlobFile(dcContext, "voice", ".aac"))) {
                    inputPanel.hideParts();
                }
            } else if (item.getItemId() == 4) {
                // The recent-picture card needs the photo permission; it is asked for first, and
                // the picker opens whatever the answer.
                String photos = AaMailHelper.imagePermission();
                if (!permissions.PermissionChecker.hasPermission(this, photos)) {
                    requestPermissions(new String[] {photos}, REQUEST_PHOTOS);
                } else {
                    pickImageToEdit();
                }
            } else {
                new AttachContactSheet().show(getSupportFragmentManager(), "attach_contact");
            }
            // Returning true consumes the click for every item.
            return true;
        });
        menu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires RESULT_OK and a uri, so a cancelled or empty result does nothing.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            setMedia(0, data.getData());
        }
        // Sends the uri the navigator stored when it started the capture, not anything from the
        // result intent.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && navigator != null && navigator.imageCaptureUri != null) {
            setMedia(0, navigator.imageCaptureUri);
        }
        // A picked image opens in the editor; the edited image it returns is sent.
        if (requestCode == PICK_IMAGE_TO_EDIT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivityForResult(new Intent(this, org.thoughtcrime.securesms.scribbles.ImageEditorActivity.class).setData(data.getData()), EDIT_IMAGE);
        }
        if (requestCode == EDIT_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The edited image is sent as image/png with no quote, unlike setMedia, which takes
            // any pending quote.
            ActivityChecks.execute(new TaskRunnable(this, data.getData(), "image/png", java.util.Optional.empty(), 8));
        }
    }

    private boolean showContactActions() {
        int[] contacts = dcContext.getChatContacts(chatId);
        // Group chats and chats without members return false. Otherwise the first member's actions
        // are shown.
        if (chat.isMultiUser() || contacts.length == 0) return false;
        new app.data.TaskRunnable(this, this, contacts[0], 14).run();
        return true;
    }

    private void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();
        // Each action has a fixed id for the switch in onMenuItem. Profile (2) and all media (3)
        // always appear. Group notices appear only in multi-user chats, and calls only in
        // one-to-one chats that are not self-talk and can send. Location appears whenever sending
        // is allowed.
        menu.add(0, 1, 0, chat.isMuted() ? R.string.menu_unmute : R.string.menu_mute);
        menu.add(0, 2, 0, R.string.menu_view_profile);
        menu.add(0, 3, 0, R.string.conversation_all_media);
        if (chat.isMultiUser()) menu.add(0, 4, 0, R.string.group_notices);
        if (!chat.isMultiUser() && !chat.isSelfTalk() && chat.canSend()) menu.add(0, 5, 0, R.string.menu_call);
        // The label is read from the static running flag when the menu opens, so it flips between
        // stop and share.
        if (chat.canSend()) menu.add(0, 6, 0, LocationStreamingService.running ? R.string.menu_stop_location : R.string.menu_share_location);
        popup.setOnMenuItemClickListener(this::onMenuItem);
        popup.show();
    }

    private boolean onMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (chat.isMuted()) {
                    // Unmuting passes 0 to onTick.
                    new ChatMuteListener(this, dcContext).onTick(0);
                } else {
                    new AlertDialog.Builder(this).setTitle(R.string.menu_mute)
                            .setItems(R.array.conversation_mute_durations, (d, which) -> new ChatMuteListener(this, dcContext).onTick(MUTE_SECONDS[which]))
                            .show();
                }
                return true;
            case 2:
                startActivity(new Intent(this, ProfileActivity.class).putExtra("chat_id", chatId));
                return true;
            case 4:
                showGroupNotices();
                return true;
            case 5:
                CallController.getInstance(this).startOutgoingCall(dcContext, chat, false);
                return true;
            case 6:
                // Works as a toggle: a running stream stops. Otherwise the permission is asked for
                // first when missing, and a granted REQUEST_LOCATION answer starts streaming in
                // onRequestPermissionsResult.
                if (LocationStreamingService.running) {
                    LocationStreamingService.stop(this);
                } else if (!permissions.PermissionChecker.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                } else {
                    LocationStreamingService.start(this);
                }
                return true;
            // Id 3, all media, is the only id left to reach this branch.
            default:
                startActivity(new Intent(this, AllMediaActivity.class).putExtra("chat_id", chatId));
                return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location streaming starts only when the first result is a grant.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            LocationStreamingService.start(this);
        }
        if (requestCode == REQUEST_PHOTOS) pickImageToEdit();
    }

    private void pickImageToEdit() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_IMAGE_TO_EDIT);
    }

    @Override
    public void onBackPressed() {
        // When the emoji drawer is open, back closes it first, and only a second back leaves the
        // screen.
        if (emojiDrawer.isShowing()) inputLayout.hideAttachedInput(false);
        else super.onBackPressed();
    }

    /** The chat's messages as ConversationItem rows; messageIds oldest first, row 0 the newest. */
    private final class MessageAdapter extends app.ConversationAdapter {

        /**
         * Replaces the whole id array and redraws every row without diffing; loadStateAsync
         * decides any scroll afterwards.
         */
        void setIds(int[] newIds) {
            messageIds = newIds;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return messageIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // onBindViewHolder casts the root of this layout, so the root must be a
            // ConversationItem.
            View view = getLayoutInflater().inflate(R.layout.conversation_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ConversationItem item = (ConversationItem) holder.itemView;
            // Reverses the index. With 10 ids, row 0 binds messageIds[9], the newest, and row 9
            // binds messageIds[0].
            DcMsg msg = dcContext.getMsg(messageIds[messageIds.length - 1 - position]);
            // Binds with the activity's current chat field.
            item.bind(msg, chat, selectedMessages);
            // Each bind gives the row a new dispatcher to the fragment, replacing the previous
            // one.
            item.setEventListener(new ActionDispatcher(messages, 0));
            // A failed message's tap explains the error (BaseMessageView); other taps close the
            // reaction row and act on the row (ClickDispatcher kind 8).
            View.OnClickListener rowClick = new ui.click.ClickDispatcher(8, this, item);
            item.setOnClickListener(v -> {
                addReactionView.hide();
                rowClick.onClick(v);
            });
            // selectedIndex marks one row to be shown as selected at its next bind. Resetting it
            // to -1 means only that one bind applies it.
            if (position == selectedIndex) {
                selectedIndex = -1;
                item.updateSelection(msg, true);
            }
            // A long press selects the message (or toggles it while selecting) and offers reactions.
            item.setOnLongClickListener(v -> {
                if (messages.actionMode == null) {
                    // Places the reaction row above the pressed row, with its top clamped at 0.
                    // With a 200 px reaction view, a row at y 120 gives 0 and a row at y 500 gives
                    // 300.
                    addReactionView.show(msg, Math.max(0, (int) v.getY() - addReactionView.getHeight()));
                    messages.startSelection();
                }
                rowClick.onClick(v);
                return true;
            });
        }
    }
}
