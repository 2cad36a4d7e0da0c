/*
 * Routes many unrelated callbacks through one class: each instance holds an integer kind and a
 * target object, and each callback method casts target to the type it expects for that kind before
 * acting on it. The menu methods dispatch toolbar items and handle a web-app activity's leave and
 * exit items. The other methods start preference-screen activities, build Glide model loaders and
 * fetchers, copy an input stream to a file with a pooled buffer, forward a location, create a
 * subscription, and set an image editor's mode on selection. The casts are unchecked, so a kind
 * paired with the wrong target fails with ClassCastException when the method is called.
 */
package app.ui;

import app.bytes.ArrayUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import widgets.ActionMenuView;
import widgets.Toolbar;
import androidx.preference.Preference;

import com.b44t.messenger.DcMsg;
import com.google.android.gms.location.LocationResult;

import compat.ToolbarMenuListener;

import crypto.SignatureParams;

import editing.ItemColorHolder;
import editing.ItemContent;
import editing.SelectionListener;

import app.imageeditor.EditMode;
import app.imageeditor.ImageEditorFragment;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import fragments.MenuItemListener;

import holders.SubscriptionParts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ListenerNotifier;

import com.bumptech.glide.load.model.AssetUriLoader;
import com.bumptech.glide.load.model.ByteArrayLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

import loaders.Converter;

import locations.LocationEvent;

import menus.CallbackBridge;

import observers.SingleObserverSubscription;

import observing.ObserverHandle;

import org.thoughtcrime.securesms.AAGameActivity;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.LogViewActivity;
import org.thoughtcrime.securesms.WebxdcActivity;
import org.thoughtcrime.securesms.preferences.ChatBackgroundActivity;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import prefs.PreferenceAction;

import imagezoom.SelectionItem;

import settings.FragmentHost;
import settings.PreferenceHost;

import sources.SourceHandle;

import suppliers.ObjectFactory;

import overlay.TextContent;

import toolbars.MenuPresenter;

import tracking.LocationListener;

import widgets.ActionHolder;
import widgets.ActionMenuHolder;
import widgets.MenuCallbackHolder;
import widgets.OverflowPresenter;

/**
 * One adapter for several callback interfaces; {@code kind} selects the behaviour
 * and {@code target} is the object the selected behaviour works on.
 */
public final class TaggedAdapter
        implements MenuCallback,
                PreferenceAction,
                ObjectFactory,
                ListenerNotifier,
                ModelLoaderFactory,
                AssetUriLoader.AssetFetcherFactory,
                Encoder,
                UriLoader.LocalUriFetcherFactory,
                SelectionListener {
    /**
     * The switch values the methods test are 2 and 3 for menus, 5 for the log preference, and 14
     * and 15 for model loaders. Other values take a switch's default branch or, in onMenuAction,
     * return false.
     */
    public final int kind;
    /**
     * Untyped so that one field can hold each kind's receiver; methods cast it without checking,
     * so it must match what the called method expects for this kind.
     */
    public final Object target;

    /**
     * Pairs any target with any kind; nothing here checks that they match, so a mismatch only
     * fails later at the cast inside the called method.
     */
    public TaggedAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void noop(MenuBarHolder menuBarHolder) {}

    @Override
    public ModelLoader build(MultiModelLoaderFactory registry) {
        // Kind 14 needs an AssetManager and 15 a Converter as target; any other kind uses this
        // object as the fetcher source, so build(Uri) then needs a ContentResolver target.
        return switch (kind) {
            case 14 -> new AssetUriLoader((AssetManager) target, this);
            case 15 -> new ByteArrayLoader((ByteArrayLoader.Converter) target);
            default -> new UriLoader(this);
        };
    }

    @Override
    public void teardown() {
    }

    @Override
    public void onPreferenceClick(Preference preference) {
        // Kind 5 starts the log viewer from the fragment itself. Every other kind starts the chat
        // background screen through requireActivity, which throws IllegalStateException if the
        // fragment is not attached.
        switch (kind) {
            case 5:
                {
                    Fragment cb = (FragmentHost) target;
                    FragmentActivity act = cb.requireActivity();
                    cb.startActivity(new Intent(act, LogViewActivity.class));
                    break;
                }
            default:
                {
                    Fragment cb = (PreferenceHost) target;
                    Context ctx = cb.getContext();
                    Intent intent = new Intent(ctx, ChatBackgroundActivity.class);
                    cb.requireActivity().startActivity(intent);
                    break;
                }
        }
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher build(Uri uri) {
        // Creates a new fetcher for each uri; the resolver in target is shared by every fetcher
        // this instance produces.
        return new com.bumptech.glide.load.data.StreamLocalUriFetcher((ContentResolver) target, uri);
    }

    @Override
    public boolean onMenuAction(MenuBarHolder menuBarHolder, MenuItem item) {
        // Returns true only when some handler consumed the item; every other path, including kinds
        // other than 2 and 3, ends at the final return false.
        switch (kind) {
            case 2:
                {
                    // When w0 is null nothing is dispatched and the method returns false.
                    ActionMenuHolder inv = ((ActionMenuView) target).w0;
                    if (inv != null) {
                        Toolbar toolbar = (Toolbar) ((CallbackBridge) inv).owner;
                        boolean handled = false;
                        // Providers are asked in list order, and the first one that accepts the
                        // item stops the loop. Iterating a CopyOnWriteArrayList walks a snapshot,
                        // so providers added or removed meanwhile do not disturb the loop.
                        for (MenuItemListener listener :
                                (CopyOnWriteArrayList<MenuItemListener>) toolbar.C0.menuProviders) {
                            if (listener.manager.dispatchItemSelected(item)) {
                                handled = true;
                                break;
                            }
                        }
                        // E0 is consulted only when no provider handled the item; its delegate's
                        // window callback gets feature id 0, and a null E0 leaves handled false.
                        if (!handled) {
                            MenuCallbackHolder clickListener = toolbar.E0;
                            handled =
                                    clickListener != null
                                            && ((ToolbarMenuListener) clickListener)
                                                    .delegate
                                                    .windowCallback
                                                    .onMenuItemSelected(0, item);
                        }
                        if (handled) return true;
                    }
                    break;
                }
            case 3:
                {
                    ActionHolder popup = (ActionHolder) target;
                    // Without a click listener the item is not handled. The listener's kind
                    // decides the path: 0 means the leave and exit items below, and any other
                    // value hands the item to the activity's normal options handling.
                    MenuTarget clickTarget = popup.itemClickListener;
                    if (clickTarget != null) {
                        int code = clickTarget.kind;
                        WebxdcActivity activity = clickTarget.activity;
                        switch (code) {
                            case 0:
                                WeakReference lastInstance = WebxdcActivity.lastInstance;
                                code = 0;
                                // Item 1 leaves for the conversation. chatId starts as the app
                                // message's chat, or 0 when there is none, and is replaced by the
                                // chat of the newest fresh message if one can be loaded.
                                if (item.getItemId() == 1) {
                                    activity.exitRequested = false;
                                    int chatId = 0;
                                    DcMsg msg = activity.appMessage;
                                    if (msg != null) chatId = msg.getChatId();
                                    int leaveStartingPosition = -1;
                                    try {
                                        // Picks the largest id among the fresh messages; for ids
                                        // {5, 9, 7}, mostRecentId ends at 9. A null or empty
                                        // result, a null message or an id of 0 leaves chatId and
                                        // the -1 position unchanged, and any exception is only
                                        // logged.
                                        int[] freshIds = activity.dcContext.getFreshMsgs();
                                        if (freshIds != null && freshIds.length > 0) {
                                            int mostRecentId = freshIds[0];
                                            for (int id : freshIds) {
                                                if (id > mostRecentId) mostRecentId = id;
                                            }
                                            msg = activity.dcContext.getMsg(mostRecentId);
                                            if (msg != null && msg.getId() != 0) {
                                                chatId = msg.getChatId();
                                                leaveStartingPosition =
                                                        DcMsg.getMessagePosition(
                                                                msg, activity.dcContext);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.w("WebxdcActivity", "aaGoToChat", e);
                                    }
                                    Intent conversationIntent =
                                            new Intent(activity, ConversationActivity.class);
                                    conversationIntent.putExtra("chat_id", chatId);
                                    // A value of -1 means no position was found, so the extra is
                                    // left out.
                                    if (leaveStartingPosition >= 0) {
                                        conversationIntent.putExtra(
                                                "starting_position", leaveStartingPosition);
                                    }
                                    // The activity finishes after the launch unless it is an
                                    // AAGameActivity that is the task root and keepsGameAlive. In
                                    // that case it stays alive, and the conversation starts with
                                    // NEW_TASK plus CLEAR_TOP instead.
                                    if (!(activity instanceof AAGameActivity)
                                            || !activity.isTaskRoot()
                                            || !activity.keepsGameAlive()) {
                                        conversationIntent.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(conversationIntent);
                                        activity.finish();
                                    } else {
                                        conversationIntent.setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(conversationIntent);
                                        Log.i(
                                                "WebxdcActivity",
                                                "AAFirstPaint leave: game kept alive (去到聊天)");
                                    }
                                    code = 1;
                                } else if (item.getItemId() == 2) {
                                    activity.exitRequested = true;
                                    WebView exitWebView = activity.webView;
                                    if (exitWebView != null) {
                                        // The script tries window.__dhs.requestExit first, then
                                        // window.webxdc.aamail.requestExit, and returns 'ok', 'no'
                                        // or 'err'; JsResultCallback receives that string.
                                        String exitJs =
                                                "(function(){try{if(window.__dhs&&typeof"
                                                        + " window.__dhs.requestExit==='function'){window.__dhs.requestExit();return"
                                                        + " 'ok';}if(window.webxdc&&window.webxdc.aamail&&typeof"
                                                        + " window.webxdc.aamail.requestExit==='function'){window.webxdc.aamail.requestExit();return"
                                                        + " 'ok';}return 'no';}catch(e){return"
                                                        + " 'err';}})()";
                                        exitWebView.evaluateJavascript(
                                                exitJs, new JsResultCallback(activity, 0));
                                    } else {
                                        activity.finish();
                                    }
                                    code = 1;
                                }
                                // Items 1 and 2 set code to 1 and report the item as handled; any
                                // other item id returns false.
                                return code != 0;
                            default:
                                return activity.onOptionsItemSelected(item);
                        }
                    }
                    break;
                }
        }
        return false;
    }

    /**
     * Acts only when null is passed: it clears the current sticker, resets the HUD to NONE and
     * clears the view's selection. A non-null argument is ignored.
     */
    public void onItemDeselected(SelectionItem selectionItem) {
        ImageEditorFragment cb = (ImageEditorFragment) target;
        if (selectionItem == null) {
            cb.currentSticker = null;
            cb.hud.setMode(EditMode.NONE, false);
            cb.imageView.clearSelection();
        }
    }

    public void onItemSelected(SelectionItem selectionItem) {
        ImageEditorFragment cb = (ImageEditorFragment) target;
        // The sticker is stored even when it is null, but the HUD is updated only for a real
        // selection.
        cb.currentSticker = selectionItem;
        if (selectionItem != null) {
            ItemContent data = selectionItem.content;
            // Text items switch to TEXT mode and load their color into the HUD; text editing
            // restarts only when the text entry already has an editingItem. Any other content type
            // switches to MOVE_DELETE.
            if (data instanceof TextContent) {
                ItemColorHolder colorHolder = (ItemColorHolder) data;
                boolean isEmojiEdit = cb.imageView.textEntry.editingItem != null;
                int textColor = colorHolder.getColor();
                cb.hud.setMode(EditMode.TEXT, false);
                cb.hud.setActiveColor(textColor);
                if (isEmojiEdit) cb.startTextEdit(selectionItem, false);
            } else {
                cb.hud.setMode(EditMode.MOVE_DELETE, false);
            }
        }
    }

    @Override
    public void onPrepareMenu(MenuBarHolder menuBarHolder) {
        // Kind 2 forwards to r0 when it is set, kind 3 does nothing, and every other kind treats
        // target as a Toolbar.
        switch (kind) {
            case 2:
                {
                    ActionMenuView invoker = (ActionMenuView) target;
                    MenuCallback resolved = invoker.r0;
                    if (resolved != null) resolved.onPrepareMenu(menuBarHolder);
                    break;
                }
            case 3:
                break;
            default:
                {
                    Toolbar toolbar = (Toolbar) target;
                    OverflowPresenter action = toolbar.a.p0;
                    // Providers get the prepare call only when p0 is null or its overflow is not
                    // showing; K0 is prepared in either case.
                    if (action == null || !action.isOverflowShowing()) {
                        for (MenuItemListener listener :
                                (CopyOnWriteArrayList<MenuItemListener>) toolbar.C0.menuProviders) {
                            listener.manager.dispatchPrepareMenu(menuBarHolder);
                        }
                    }
                    MenuPresenter actionMenuPresenter = toolbar.K0;
                    if (actionMenuPresenter != null) {
                        actionMenuPresenter.onPrepareMenu(menuBarHolder);
                    }
                    break;
                }
        }
    }

    @Override
    public boolean encode(Object data, File file, Options encodeSink) {
        // Copies the stream to the file in chunks through a 65536-byte buffer borrowed from the
        // pool in target. success is set only after the loop reaches end of stream and close
        // returns.
        InputStream inputStream = (InputStream) data;
        ArrayPool arrayPool = (ArrayPool) target;
        byte[] buffer = (byte[]) arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                os.write(buffer, 0, read);
            }
            os.close();
            success = true;
        } catch (IOException e) {
            // A failure is logged only when DEBUG (level 3) logging is enabled for the tag, and
            // the method then returns false.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // The finally block closes the stream, ignoring any error, and returns the buffer to
            // the pool on every path, including after an IOException.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException unused) {
                }
            }
            arrayPool.put(buffer);
        }
        return success;
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher buildFetcher(AssetManager assetManager, String path) {
        // Used by the AssetUriLoader of kind 14, which receives this object as its fetcher
        // factory.
        return new com.bumptech.glide.load.data.StreamAssetPathFetcher(assetManager, path);
    }

    /** Passes the newest location of the result, if any, to the event's listener. */
    @Override
    public void onLocationResult(LocationEvent locationEvent) {
        LocationResult result = (LocationResult) target;
        List locations = result.getLocations();
        int size = locations.size();
        Location loc;
        // Takes the last element of the list; an empty list gives null, and then the listener is
        // not called.
        if (size == 0) {
            loc = null;
        } else {
            loc = (Location) locations.get(size - 1);
        }
        if (loc != null) {
            ((LocationListener) locationEvent.listener).onLocation(loc);
        }
    }

    @Override
    public Object create() {
        // target holds both parts, which are cast and passed to a new SingleObserverSubscription,
        // so each call to create returns a separate object.
        SubscriptionParts parts = (SubscriptionParts) target;
        return new SingleObserverSubscription(
                (ObserverHandle) parts.observer, (SourceHandle) parts.source);
    }

    public TaggedAdapter(SignatureParams params, byte[][] publicKey) {
        // Validation runs in a fixed order: null params, then any null row, then the row count
        // against chainCount, then each row length against digestSize. A null publicKey array
        // fails with NullPointerException at publicKey.length. Example: with chainCount 3 and
        // digestSize 4, three 4-byte rows pass, two rows fail as wrong size, and three rows with
        // one of 5 bytes fail as wrong format.
        kind = 7;
        if (params == null) {
            throw new NullPointerException("params == null");
        }
        for (int i = 0; i < publicKey.length; i++) {
            if (publicKey[i] == null) {
                throw new NullPointerException("publicKey byte array == null");
            }
        }
        if (publicKey.length != params.chainCount) {
            throw new IllegalArgumentException("wrong publicKey size");
        }
        for (int i = 0; i < publicKey.length; i++) {
            if (publicKey[i].length != params.digestSize) {
                throw new IllegalArgumentException("wrong publicKey format");
            }
        }
        // target holds whatever ArrayUtil.deepCopyOf returns for the validated array.
        target = ArrayUtil.deepCopyOf(publicKey);
    }

    /**
     * Kind 15 makes build return a ByteArrayLoader over this Converter.
     */
    public TaggedAdapter() {
        kind = 15;
        // build casts this Converter to ByteArrayLoader.Converter when it creates the loader.
        target = new Converter(7);
    }
}
