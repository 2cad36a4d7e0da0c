package accounts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;


import chat.delta.rpc.Rpc;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.thoughtcrime.securesms.ApplicationContext;

/**
 * The one way screens reach the chat core: the accounts the Application holds, the selected
 * account, its config, the JSON-RPC client, the event center and blob files.
 */
public final class AccountHolder {

    /** The accounts handed out by this class, by id; unregistering an account drops it. */
    public static final HashMap<Integer, DcContext> accounts = new HashMap<>();

    private static Rpc rpc;
    private static DcEventCenter eventCenter;
    /** The accounts object rpc and eventCenter were made for; a new Application makes new ones. */
    private static DcAccounts madeFor;

    private AccountHolder() {
    }

    /** The Application's accounts, created on first use. */
    public static DcAccounts getAccounts(Context context) {
        ApplicationContext.ensureInitialized();
        return ApplicationContext.dcAccounts;
    }

    /** The selected account. */
    public static DcContext getContext(Context context) {
        DcContext dcContext = getAccounts(context).getSelectedAccount();
        if (dcContext.isOk()) {
            synchronized (accounts) {
                accounts.put(dcContext.getAccountId(), dcContext);
            }
        }
        return dcContext;
    }

    /** The selected account; same as {@link #getContext}. */
    public static DcContext getDcContext(Context context) {
        return getContext(context);
    }

    /** The selected account; same as {@link #getContext}. */
    public static DcContext get(Context context) {
        return getContext(context);
    }

    /** The selected account; same as {@link #getContext}. */
    public static DcContext getSelectedContext(Context context) {
        return getContext(context);
    }

    public static synchronized Rpc getRpc(Context context) {
        DcAccounts dcAccounts = getAccounts(context);
        renewFor(dcAccounts);
        if (rpc == null) {
            rpc = new Rpc(dcAccounts);
        }
        return rpc;
    }

    /** The event center that passes the core's events to listeners. */
    public static synchronized DcEventCenter getEventCenter(Context context) {
        DcAccounts dcAccounts = getAccounts(context);
        renewFor(dcAccounts);
        if (eventCenter == null) {
            eventCenter = new DcEventCenter(dcAccounts);
        }
        return eventCenter;
    }

    /** The event center; same as {@link #getEventCenter}. */
    public static DcEventCenter getEmitter(Context context) {
        return getEventCenter(context);
    }

    private static void renewFor(DcAccounts dcAccounts) {
        if (madeFor != dcAccounts) {
            madeFor = dcAccounts;
            rpc = null;
            eventCenter = null;
        }
    }

    public static boolean isConfigured(DcContext dcContext) {
        return dcContext != null && dcContext.isConfigured() == 1;
    }

    /** A config value of the selected account, "" when unset. */
    public static String getConfig(Context context, String key) {
        return getContext(context).getConfig(key);
    }

    public static int getConfigInt(Context context, String key) {
        return getContext(context).getConfigInt(key);
    }

    /** Same as {@link #getConfigInt}. */
    public static int getInt(Context context, String key) {
        return getConfigInt(context, key);
    }

    /** Sets a config value of the selected account. */
    public static void setPreference(Context context, String key, String value) {
        getContext(context).setConfig(key, value);
    }

    /** Puts the address and, when given, the login user into the account's entered config. */
    public static void applyCredentials(DcContext dcContext, String addr, String mailUser) {
        if (addr != null && !addr.isEmpty()) {
            dcContext.setConfig("addr", addr);
        }
        if (mailUser != null && !mailUser.isEmpty()) {
            dcContext.setConfig("mail_user", mailUser);
        }
    }

    /**
     * Creates an empty file "name" + ext in the account's blob directory, numbered ("name-1" + ext
     * ...) when the name is taken, and returns its path.
     */
    public static String createBlobFile(DcContext dcContext, String name, String ext) {
        File blobdir = new File(dcContext.getBlobdir());
        blobdir.mkdirs();
        File file = new File(blobdir, name + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(blobdir, name + "-" + i + ext);
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        return file.getAbsolutePath();
    }

    /**
     * A free path "prefix-filename" in the account's blob directory, numbered before the
     * extension when taken; the file is not created.
     */
    public static String createBlobPath(DcContext dcContext, String filename, String prefix) {
        File blobdir = new File(dcContext.getBlobdir());
        blobdir.mkdirs();
        int dot = filename.lastIndexOf('.');
        String base = prefix + "-" + (dot > 0 ? filename.substring(0, dot) : filename);
        String ext = dot > 0 ? filename.substring(dot) : "";
        File file = new File(blobdir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(blobdir, base + "-" + i + ext);
        }
        return file.getAbsolutePath();
    }

    /**
     * Opens the message's file with another app: ACTION_VIEW shows it, ACTION_SEND shares it
     * through a chooser. The file is offered through the app's FileProvider
     * ("<package>.fileprovider") under the message's file name; a toast says so when no app can take it.
     */
    public static void openForAction(int msgId, Context context, String action) {
        DcMsg msg = getContext(context).getMsg(msgId);
        File file = msg.getFileAsFile();
        if (file == null) {
            return;
        }
        Uri uri;
        try {
            uri = app.files.FileUriProvider.createSharedUri(context, file, msgId, msg.getFilename());
        } catch (IOException e) {
            return;
        }
        String mime = msg.getFilemime().isEmpty() ? "application/octet-stream" : msg.getFilemime();
        Intent intent = new Intent(action);
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent = Intent.createChooser(intent, null);
        } else {
            intent.setDataAndType(uri, mime);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open " + msg.getFilename(), Toast.LENGTH_LONG).show();
        }
    }

    /** Opens the help screen at the section (an anchor such as "#statssending"). */
    public static void openHelpSection(Activity activity, String section) {
        Intent intent = new Intent();
        intent.setClassName(activity, "org.thoughtcrime.securesms.LocalHelpActivity");
        intent.putExtra("section", section);
        activity.startActivity(intent);
    }

    public static AccountRegistry getAccountRegistry(Context context) {
        return new AccountRegistry();
    }

    public static ChatTracker getChatTracker(Context context) {
        return new ChatTracker(context.getApplicationContext());
    }

    /** The accounts this app has handed out ({@link #accounts}). */
    public static final class AccountRegistry {
        /** Forgets the account, before the core removes it. */
        public void unregisterAccount(int accountId) {
            synchronized (accounts) {
                accounts.remove(accountId);
            }
        }
    }

    /**
     * What the app shows for a chat outside its screens: notifications, posted with the tag
     * "chat-<account id>-<chat id>" and id 0.
     */
    public static final class ChatTracker {
        private final Context context;

        ChatTracker(Context context) {
            this.context = context;
        }

        /** Removes the chat's notification. */
        public void removeChat(int accountId, int chatId) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel("chat-" + accountId + "-" + chatId, 0);
            }
        }
    }
}
