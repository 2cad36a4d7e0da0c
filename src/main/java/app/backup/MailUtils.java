/*
 * Collects static helpers for views, intents, preferences, media, accounts and key files. The view
 * helpers convert units, run fade animations and attach inset listeners after storing a view's
 * original padding or margins in view tags. The intent helpers read and clear forward and share
 * extras, and forwardOrShare reads them before clearForwardExtras removes them. Media helpers
 * resolve MIME types, copy picked content into blob files for outgoing DcMsg objects, and probe
 * image sizes. Account helpers build AccountSnapshot records that maybeCanonicalizeSelectedAccount
 * ranks against the preferred account saved by rememberPreferredAccount, while
 * migrateConfiguredAccounts rewrites chatmail-host settings once per account and address.
 */
package app.backup;

import viewcompat.AppState;

import accounts.AccountHolder;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.activity.ComponentActivity;
import future.VisibilityResult;
import interpolator.FactorInterpolator;
import graphics.EdgeInsets;
import viewcompat.InsetsCompat;
import viewcompat.InsetsListenerCompat;
import viewcompat.InsetsDispatchCompat;
import app.playback.TaskRunnable;
import app.ui.FutureUtils;
import app.messaging.dispatch.DispatchAdapter;
import app.messaging.dispatch.MediaSize;
import app.data.MarginInsetsListener;
import prefs.PrefsProvider;
import permissions.PermissionChecker;
import enums.VibratePatterns;
import notifications.PrivacySettings;
import androidx.core.text.BidiFormatter;
import documents.DocumentHelper;
import messages.MessageWrapper;
import com.bumptech.glide.request.RequestOptions;
import media.MediaResolver;
import media.MessageModel;
import media.DocumentModel;
import media.ImageModel;
import media.GifModel;
import media.StickerModel;
import media.VideoModel;
import media.VcardModel;
import media.AudioModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import imaging.DrawableToBitmapTask;
import app.device.DeviceManager;
import pgp.PgpStreams;
import pgp.PgpObjectReader;
import pgp.MarkerObject;
import pgp.IgnoredObject;
import pgp.KeyRing;
import pgp.KeyRingEntry;
import pgp.KeyRingFormatException;
import pgpcrypto.KeyCalculator;
import pgpio.PacketStreams;
import androidx.exifinterface.media.ExifInterface;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;
import chat.delta.rpc.types.EnteredLoginParam;
import chat.delta.rpc.types.TransportListEntry;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.ConversationListRelayingActivity;
import org.thoughtcrime.securesms.R;

/**
 * Abstract with only static members, so it acts as a namespace and cannot be instantiated
 * directly.
 */
abstract public class MailUtils {
    public static final int DEFAULT_MODE = 0;
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Lowercase hexadecimal digits, where index n holds the character for nibble value n, so
     * HEX_DIGITS[10] is 'a'.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Converts with the system display density rather than a context's, rounding to nearest; at
     * density 2.75, 10 dp gives 27.5, which rounds to 28.
     */
    public static int dpToPx(int dips) {
        return Math.round(dips * (Resources.getSystem().getDisplayMetrics().density));
    }

    /**
     * Uses the context's density and adds 0.5 before the int cast, which rounds half up for
     * non-negative input; at density 2.625, 10 dp gives 26.25, plus 0.5 is 26.75, truncated to 26.
     */
    public static int dpToPxInt(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5);
    }

    /**
     * Writes a JPEG frame of the video to thumbnailUri and returns true only when a new thumbnail
     * was written; both URIs are read as plain file paths. Any exception is printed and returns
     * false.
     */
    public static boolean generateVideoThumbnail(Context context, Uri videoUri, Uri thumbnailUri, MediaSize dimensions) {
        try {
            File thumbnailFile = new File(thumbnailUri.getPath());
            File videoFile = new File(videoUri.getPath());
            // An existing thumbnail at least as new as the video is reused, so repeated calls do
            // no work until the video file changes.
            if (thumbnailFile.exists() && videoFile.lastModified() <= thumbnailFile.lastModified()) {
                return false;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriever.setDataSource(context, videoUri);
                // A negative time lets MediaMetadataRetriever return any frame it finds
                // representative rather than one at a fixed position.
                bitmap = retriever.getFrameAtTime(-1);
                // When a MediaSize is supplied it receives the frame's pixel size as a side
                // output.
                if (dimensions != null) {
                    dimensions.width = bitmap.getWidth();
                    dimensions.height = bitmap.getHeight();
                }
            } finally {
                // Released in finally so the retriever's native resources are freed even when
                // setDataSource or frame extraction throws.
                retriever.release();
            }
            if (bitmap != null) {
                try (OutputStream thumbnailOutputStream = new FileOutputStream(thumbnailFile)) {
                    // Quality 90 out of 100; try-with-resources closes the file before true is
                    // returned.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, thumbnailOutputStream);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the animation only when the view is not already VISIBLE; a visible view is left
     * untouched and the animation never runs. When system animations are off the view is just made
     * visible.
     */
    public static void runAnimationIfVisible(View view, Animation animation) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        if (animationsDisabled(view.getContext())) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        // Clearing any running animation and resetting this one lets the caller pass the same
        // Animation object again.
        view.clearAnimation();
        animation.reset();
        animation.setStartTime(0);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Fades from transparent to opaque over 150 ms; by the rules of runAnimationIfVisible it only
     * takes effect for a view that isn't visible yet.
     */
    public static void fadeIn(View view) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new FactorInterpolator(1));
        animation.setDuration(150);
        runAnimationIfVisible(view, animation);
    }

    /**
     * Returns a VisibilityResult set to TRUE at once when no animation is needed, because the view
     * already has the target visibility or animations are disabled. Otherwise the result is
     * returned unset, before the animation finishes, after being handed to AnimationEndListener
     * along with the view and the target visibility.
     */
    public static VisibilityResult animateVisibility(View view, Animation animation, int visibility) {
        VisibilityResult result = new VisibilityResult();
        if (view.getVisibility() == visibility) {
            result.set(Boolean.TRUE);
            return result;
        }

        if (animationsDisabled(view.getContext())) {
            view.setVisibility(visibility);
            result.set(Boolean.TRUE);
            return result;
        }

        view.clearAnimation();
        animation.reset();
        animation.setStartTime(0);
        animation.setAnimationListener(new AnimationEndListener(view, visibility, result));
        view.startAnimation(animation);

        return result;
    }

    /**
     * Fades to fully transparent over durationMillis, passing endVisibility (for example
     * View.GONE) to animateVisibility as the target; the returned result follows that method's
     * rules.
     */
    public static VisibilityResult fadeOut(View view, int durationMillis, int endVisibility) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new FactorInterpolator(1));
        animation.setDuration(durationMillis);
        return animateVisibility(view, animation, endVisibility);
    }

    /**
     * Below API 34 the value is multiplied by scaledDensity, which turns sp into pixels.
     */
    public static float spToPx(Context context, int sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // From API 34 the conversion goes through TypedValue.applyDimension with the SP unit
        // instead of the deprecated scaledDensity field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
        } else {
            return sp * metrics.scaledDensity;
        }
    }

    /**
     * True when the address ends in the chatmail host's domain, or the IMAP server is that host or
     * any subdomain of it; comparisons ignore case. Either argument may be null, and both null
     * gives false. Example: user@chatmail-host.example matches by address alone, and
     * imap.chatmail-host.example matches by server alone.
     */
    public static boolean isAAMailAddress(String addr, String imapServer) {
        if (addr != null && addr.toLowerCase(Locale.ROOT).endsWith("@chatmail-host.example".toLowerCase(Locale.ROOT))) {
            return true;
        }
        if (imapServer != null && (imapServer.equalsIgnoreCase("mail.chatmail-host.example") || imapServer.toLowerCase(Locale.ROOT).endsWith(".chatmail-host.example".toLowerCase(Locale.ROOT)) || imapServer.equalsIgnoreCase("chatmail-host.example"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when all are; a string of
     * spaces counts as non-empty because TextUtils.isEmpty doesn't trim.
     */
    public static String firstNonEmptyValue(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Never returns null: null maps to the empty string, and anything else is trimmed and
     * lowercased with Locale.ROOT so comparisons don't depend on the device language.
     */
    public static String normalizeAddress(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Tries the configured address first, then the configured login user, then the entered address
     * and the entered user; returns a trimmed lowercase value, or an empty string when none is
     * set.
     */
    public static String getConfiguredAddress(DcContext dcContext) {
        String address = firstNonEmptyValue(
            dcContext.getConfig("configured_addr"),
            dcContext.getConfig("configured_mail_user"),
            dcContext.getConfig("addr"),
            dcContext.getConfig("mail_user")
        );
        return address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Two snapshots share an identity when their secret-key hashes are equal or their addresses
     * are equal, ignoring empty values on the left side; a null value on the right never equals a
     * non-empty left value.
     */
    public static boolean isSameTransportIdentity(AccountSnapshot left, AccountSnapshot right) {
        String leftHash = left.secretHash;
        String leftAddress = left.address;
        return (!TextUtils.isEmpty(leftHash) && leftHash.equals(right.secretHash))
            || (!TextUtils.isEmpty(leftAddress) && leftAddress.equals(right.address));
    }

    /**
     * Positive when left should win: a higher rank wins, and on equal rank the lower account id
     * wins. Example with equal ranks, left id 2 and right id 5: 5 - 2 = 3 > 0, so account 2 is
     * preferred. The result is zero only for equal rank and equal id.
     */
    public static int compareAccountPriority(AccountSnapshot left, AccountSnapshot right) {
        if (left.rank != right.rank) {
            return left.rank > right.rank ? 1 : -1;
        }
        return right.accountId - left.accountId;
    }

    /**
     * Returns the highest-priority account that is both configured and has a usable transport, or
     * null when there is none. Every element must be an AccountSnapshot.
     */
    public static AccountSnapshot pickBestTransport(ArrayList accounts) {
        // The strict > 0 keeps the earlier account on a tie, though a tie needs equal ids.
        AccountSnapshot best = null;
        for (Object o : accounts) {
            AccountSnapshot account = (AccountSnapshot) o;
            if (!account.configured || !account.transportUsable) {
                continue;
            }
            if (best == null || compareAccountPriority(account, best) > 0) {
                best = account;
            }
        }
        return best;
    }

    /**
     * Appends one UTF-8 line to a file in the app's private files directory, creating the file if
     * missing; any failure is only logged, so callers never see an exception.
     */
    public static void appendDebugLog(Context context, String fileName, String message) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                fos.flush();
            }
        } catch (Exception e) {
            Log.w("w", "Failed to write debug file " + fileName, e);
        }
    }

    public static void clearDebugFile(Context context, String fileName) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            // Returns quietly when the file is absent or was deleted; only a failed delete of an
            // existing file is logged.
            if (!file.exists() || file.delete()) {
                return;
            }
            Log.w("w", "Failed to clear debug file " + file.getAbsolutePath());
        } catch (Exception e) {
            Log.w("w", "Failed to clear debug file " + fileName, e);
        }
    }

    /**
     * Launches the system confirm-credential screen through the given launcher and returns true.
     * It returns false without launching when the keyguard service is unavailable or
     * KeyguardManager gives no intent, which it does when no device credential is set.
     */
    public static boolean requestDeviceCredential(Activity activity, String title, String description, ActivityResultLauncher callback) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return false;
        }

        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
        if (intent != null) {
            callback.launch(intent);
            return true;
        }

        return false;
    }

    /**
     * Unlike requestDeviceCredential, this checks isDeviceSecure first. On an unsecured device, or
     * with no keyguard service, it shows a dialog whose positive button hands off to
     * SecurityDialogListener and returns null, so callers must handle a null intent.
     */
    public static Intent createDeviceCredentialIntent(Activity activity, String deviceTitle, String securityMessage, String deviceDescription) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity).setTitle(deviceTitle);
            builder.setMessage(securityMessage);
            builder.setPositiveButton("去设置", new SecurityDialogListener(activity, 0));
            builder.setNegativeButton("知道了", null);
            builder.show();
            return null;
        }

        return keyguardManager.createConfirmDeviceCredentialIntent("为“AAMail”输入设备密码", deviceDescription);
    }

    /**
     * Reads the global animator duration scale, defaulting to 1 when unset; only an exact 0 counts
     * as disabled. A null context is logged and treated as animations enabled.
     */
    public static boolean animationsDisabled(Context context) {
        if (context == null) {
            Log.e("AccessibilityUtil", "animationsDisabled: context was null");
            return false;
        }

        final float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        return scale == 0.0f;
    }

    /**
     * A forwarding intent is one whose forwarded_message_accid extra is positive; a missing extra
     * reads as -1.
     */
    public static boolean isForwardingIntent(Activity context) {
        return getForwardedAccountId(context) > 0;
    }

    /**
     * getIntent() can return null; the resulting NullPointerException is caught and treated as not
     * sharing. The intent readers below follow the same pattern.
     */
    public static boolean isShareIntent(Activity context) {
        try {
            return context.getIntent().getBooleanExtra("is_sharing", false);
        } catch (NullPointerException e) {
            return false;
        }
    }
    public static boolean isSharingIntent(Activity context) {
        return MailUtils.isForwardingIntent(context) || MailUtils.isShareIntent(context);
    }

    /**
     * Gives -1 both when the extra is absent and when there is no intent.
     */
    public static int getForwardedAccountId(Activity context) {
        try {
            Intent prevIntent = context.getIntent();
            return prevIntent.getIntExtra("forwarded_message_accid", -1);
        } catch (NullPointerException e) {
            return -1;
        }
    }
    /**
     * Never returns null: a missing activity, intent or extra each give a new empty list, so
     * callers can test isEmpty directly.
     */
    public static ArrayList getSharedUris(Activity act) {
        if (act != null) {
            Intent intent = act.getIntent();
            if (intent != null) {
                ArrayList uriExtra = intent.getParcelableArrayListExtra("shared_uris");
                if (uriExtra != null) {
                    return uriExtra;
                }
            }
        }
        return new ArrayList();
    }

    /**
     * 0 means no shared contact; unlike its neighbours, this reader catches any exception and
     * prints its stack trace.
     */
    public static int getSharedContactId(Activity context) {
        try {
            Intent prevIntent = context.getIntent();
            return prevIntent.getIntExtra("shared_contact_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Returns null when no draft text was passed or there is no intent.
     */
    public static String getDraftText(Activity context) {
        try {
            Intent prevIntent = context.getIntent();
            return prevIntent.getStringExtra("draft_text");
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Removes every forward and share extra from the activity's own intent, so later reads of that
     * intent see no pending forward or share. Callers must read the values they need before
     * calling this.
     */
    public static void clearForwardExtras(Activity context) {
        try {
            Intent prevIntent = context.getIntent();
            prevIntent.removeExtra("forwarded_message_accid");
            prevIntent.removeExtra("forwarded_message_ids");
            prevIntent.removeExtra("shared_uris");
            prevIntent.removeExtra("shared_contact_id");
            prevIntent.removeExtra("is_sharing");
            prevIntent.removeExtra("direct_sharing_chat_id");
            prevIntent.removeExtra("draft_text");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Carries a pending forward or share over to an intent for the next screen. Forwarding takes
     * precedence: when it applies, only the account id and the message ids are copied, and share
     * extras are ignored even if present.
     */
    public static void copyShareExtras(ComponentActivity newIntentCreator, Intent newIntent) {
        if (isForwardingIntent(newIntentCreator)) {
            int forwardedAccountId = getForwardedAccountId(newIntentCreator);
            int[] forwardedMessageIds = null;
            try {
                forwardedMessageIds = newIntentCreator.getIntent().getIntArrayExtra("forwarded_message_ids");
            } catch (NullPointerException e) {

            }
            newIntent.putExtra("forwarded_message_accid", forwardedAccountId);
            newIntent.putExtra("forwarded_message_ids", forwardedMessageIds);
        } else if (isShareIntent(newIntentCreator)) {
            newIntent.putExtra("is_sharing", true);
            try {
                // The chat id is copied only when the extra is present, meaning not -1; the inner
                // read repeats the same lookup.
                if (newIntentCreator.getIntent().getIntExtra("direct_sharing_chat_id", -1) != -1) {
                    int chatId = -1;
                    try {
                        chatId = newIntentCreator.getIntent().getIntExtra("direct_sharing_chat_id", -1);
                    } catch (NullPointerException e) {

                    }
                    newIntent.putExtra("direct_sharing_chat_id", chatId);
                }
            } catch (NullPointerException e) {

            }

            // Each optional share value is copied only when set: a non-empty URI list, a non-zero
            // contact id, a non-null draft text.
            if (!getSharedUris(newIntentCreator).isEmpty()) {
                newIntent.putParcelableArrayListExtra("shared_uris", getSharedUris(newIntentCreator));
            }
            if (getSharedContactId(newIntentCreator) != 0) {
                newIntent.putExtra("shared_contact_id", getSharedContactId(newIntentCreator));
            }
            if (getDraftText(newIntentCreator) != null) {
                newIntent.putExtra("draft_text", getDraftText(newIntentCreator));
            }
        }
    }

    /**
     * Completes a pending forward or share into the chats in targetIds, each as a task passed to
     * ActivityChecks.execute. The relaying activity is finished first if its reference still holds
     * one.
     */
    public static void forwardOrShare(Activity activity, Long[] targetIds) {
        Reference relayingRef = ConversationListRelayingActivity.activityRef;
        if (relayingRef != null && relayingRef.get() != null) {
            ((ConversationListRelayingActivity) ConversationListRelayingActivity.activityRef.get()).finish();
        }
        // The values are read before clearForwardExtras because that call removes the extras they
        // come from; reversing the order would hand nulls and empty lists to the tasks.
        if (isForwardingIntent(activity)) {
            int forwardedAccountId = getForwardedAccountId(activity);
            int[] forwardedMessageIds = null;
            try {
                forwardedMessageIds = activity.getIntent().getIntArrayExtra("forwarded_message_ids");
            } catch (NullPointerException e) {

            }
            clearForwardExtras(activity);
            // A forward starts only when message ids exist and the account id is positive;
            // otherwise the extras are still cleared and nothing is sent.
            if (forwardedMessageIds != null && forwardedAccountId > 0) {
                ActivityChecks.execute(new ForwardMessagesTask(activity, forwardedAccountId, forwardedMessageIds, targetIds, 0));
            }
        } else if (isShareIntent(activity)) {
            ArrayList sharedUris = getSharedUris(activity);
            String draftText = getDraftText(activity);
            clearForwardExtras(activity);
            ActivityChecks.execute(new TaskRunnable(targetIds, activity, sharedUris, draftText, 1));
        }
    }

    /**
     * Reads the user's notification privacy choice from the default preferences, falling back to
     * "all" when unset.
     */
    public static PrivacySettings getNotificationPrivacy(Context context) {
        return new PrivacySettings(getDefaultString(context, "pref_notification_privacy", "all"), 5, false);
    }

    /**
     * Stores the mode under a key ending in the selected account's id, then forces the core
     * show_emails setting to 2, whether the mode is being enabled or disabled.
     */
    public static void setMailboxMode(ConversationListActivity activity, boolean enabled) {
        DcContext dcContext = AccountHolder.getSelectedContext(activity);
        PrefsProvider.get(activity.getApplicationContext()).edit()
                .putBoolean("aa_mailbox_mode_" + dcContext.getAccountId(), enabled)
                .apply();
        if (dcContext.getConfigInt("show_emails") != 2) {
            dcContext.setConfigInt("show_emails", 2);
        }
    }

    /**
     * Reads the flag for the currently selected account; defaults to off.
     */
    public static boolean isMailboxModeEnabled(Context context) {
        int accid = AccountHolder.getSelectedContext(context).getAccountId();
        return PrefsProvider.get(context.getApplicationContext())
                .getBoolean("aa_mailbox_mode_" + accid, false);
    }

    /**
     * On the first call per account, copies whether show_emails was 2 into the mailbox-mode flag
     * and records a migrated marker; every call then forces show_emails to 2. The order matters:
     * forcing first would make every migrated account read as enabled.
     */
    public static void migrateMailboxMode(int accid, Context context, DcContext dcContext) {
        SharedPreferences prefs = PrefsProvider.get(context.getApplicationContext());
        String migratedKey = "aa_mailbox_mode_migrated_" + accid;
        if (!prefs.getBoolean(migratedKey, false)) {
            boolean enabled = dcContext.getConfigInt("show_emails") == 2;
            prefs.edit()
                    .putBoolean("aa_mailbox_mode_" + accid, enabled)
                    .putBoolean(migratedKey, true)
                    .apply();
        }
        if (dcContext.getConfigInt("show_emails") != 2) {
            dcContext.setConfigInt("show_emails", 2);
        }
    }

    /**
     * Only acts on Android R and later. The tags record the view's starting padding and size once,
     * guarded by the left-padding tag, so repeated calls keep the original values rather than
     * values already adjusted for insets. A view not attached to a window gets no insets request
     * here.
     */
    public static void preservePaddingForInsets(final View view) {
        if (isAndroidROrLater()) {
            // remember the original paddings and sizes once
            if (view.getTag(R.id.tag_initial_padding_left) == null) {
                view.setTag(R.id.tag_initial_padding_left, view.getPaddingLeft());
                view.setTag(R.id.tag_initial_padding_top, view.getPaddingTop());
                view.setTag(R.id.tag_initial_padding_right, view.getPaddingRight());
                view.setTag(R.id.tag_initial_padding_bottom, view.getPaddingBottom());
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Missing layout params are recorded as WRAP_CONTENT.
                view.setTag(R.id.tag_initial_height, lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setTag(R.id.tag_initial_min_height, view.getMinimumHeight());
            }
            DispatchAdapter headerInsetsListener = new DispatchAdapter(5);
            InsetsListenerCompat.setListener(view, headerInsetsListener);
            if (view.isAttachedToWindow()) {
                InsetsDispatchCompat.requestInsets(view);
            }
        }
    }

    /**
     * Requires layout params to exist; sets a fixed width and a wrap-content height, then asks for
     * a new layout pass.
     */
    public static void setWidthWrapHeight(View contentContainer, int width) {
        contentContainer.getLayoutParams().width = width;
        contentContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentContainer.requestLayout();
    }

    /**
     * Shortcut for applyInsetsPadding with exposureFriendly and refreshOnly both false.
     */
    public static void applySystemBarPadding(View view, boolean top, boolean horizontal, boolean bottom, boolean ignoreNavigation) {
        applyInsetsPadding(view, top, horizontal, bottom, ignoreNavigation, false, false);
    }

    /**
     * Only acts on Android R and later. The initial padding is stored in view tags once, so later
     * calls never overwrite it with padding already changed by insets. For an attached view,
     * refreshOnly re-dispatches the root's current insets directly; otherwise a fresh insets pass
     * is requested.
     */
    public static void applyInsetsPadding(final View view, final boolean top, final boolean horizontal, final boolean bottom, final boolean ignoreNavigation, final boolean exposureFriendly, final boolean refreshOnly) {
        if (isAndroidROrLater()) {
            if (view.getTag(R.id.tag_initial_padding_left) == null) {
                view.setTag(R.id.tag_initial_padding_left, view.getPaddingLeft());
                view.setTag(R.id.tag_initial_padding_top, view.getPaddingTop());
                view.setTag(R.id.tag_initial_padding_right, view.getPaddingRight());
                view.setTag(R.id.tag_initial_padding_bottom, view.getPaddingBottom());
            }

            PaddingInsetsListener insetsListener = new PaddingInsetsListener(top, horizontal, bottom, ignoreNavigation, exposureFriendly);
            InsetsListenerCompat.setListener(view, insetsListener);

            if (view.isAttachedToWindow()) {
                if (refreshOnly) {
                    AppState insets = InsetsCompat.getRootInsets(view);
                    // Nothing is dispatched when the root has no insets yet.
                    if (insets != null) {
                        InsetsCompat.dispatchInsets(view, insets);
                    }
                } else {
                    InsetsDispatchCompat.requestInsets(view);
                }
            }
        }
    }

    /**
     * Above Android Q with available root insets, the top value of inset type 1 is used. Otherwise
     * the platform's status_bar_height dimension is used, or 0 when that resource isn't found.
     */
    public static int getStatusBarHeight(View rootView) {
        AppState insets = InsetsCompat.getRootInsets(rootView);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && insets != null) {
            return insets.impl.getInsets(1).top;
        }

        int statusBarHeight = 0;
        int statusBarResId = rootView.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0) {
            statusBarHeight = rootView.getResources().getDimensionPixelSize(statusBarResId);
        }
        return statusBarHeight;
    }

    /**
     * Sets the start-side margin: leftMargin in left-to-right layouts, rightMargin otherwise. The
     * layout params must be MarginLayoutParams or the cast throws ClassCastException.
     */
    public static void setLeftMargin(View view, int pixels) {
        if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).leftMargin = pixels;
        } else {
            ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).rightMargin = pixels;
        }
        // forceLayout marks this view for layout on the next pass before requestLayout schedules
        // that pass.
        view.forceLayout();
        view.requestLayout();
    }

    /**
     * Same ClassCastException rule as setLeftMargin.
     */
    public static void setTopMargin(View view, int pixels) {
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin = pixels;
        view.requestLayout();
    }

    /**
     * Uses the direction of the context's configuration, not the view's own. RIGHT and LEFT are
     * absolute gravities, so text aligns right in RTL locales and left otherwise.
     */
    public static void setGravityForLayoutDirection(TextView v, Context context) {
        boolean rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if(rtl) {
            v.setGravity(Gravity.RIGHT);
        } else {
            v.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Only acts on Android R and later. The original margins are saved once, and only when the
     * layout params are MarginLayoutParams; otherwise no tags are written and the guard stays open
     * for later calls. For an attached view, includeTop true re-dispatches the root's current
     * insets, and false requests a new insets pass.
     */
    public static void applyMarginInsets(final View view, final boolean includeStartEnd, final boolean includeTop) {
        if (isAndroidROrLater()) {
            if (view.getTag(R.id.tag_initial_margin_left) == null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    view.setTag(R.id.tag_initial_margin_left, mlp.leftMargin);
                    view.setTag(R.id.tag_initial_margin_top, mlp.topMargin);
                    view.setTag(R.id.tag_initial_margin_right, mlp.rightMargin);
                    view.setTag(R.id.tag_initial_margin_bottom, mlp.bottomMargin);
                }
            }

            MarginInsetsListener insetsListener = new MarginInsetsListener(2, includeStartEnd);

            InsetsListenerCompat.setListener(view, insetsListener);

            if (view.isAttachedToWindow()) {
                if (includeTop) {
                    AppState insets = InsetsCompat.getRootInsets(view);
                    if (insets != null) {
                        InsetsCompat.dispatchInsets(view, insets);
                    }
                } else {
                    InsetsDispatchCompat.requestInsets(view);
                }
            }
        }
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Same rule as firstNonEmptyValue: the first non-null, non-empty argument, or null.
     */
    public static String firstNonEmpty(String... candidates) {
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate)) return candidate;
        }
        return null;
    }

    /**
     * Leaves chatmail-host accounts untouched. For other accounts an unset IMAP folder defaults to
     * INBOX, while a folder the user entered is kept.
     */
    public static void defaultImapFolder(EnteredLoginParam param, String addr, String imapServer) {
        if (isAAMailAddress(addr, imapServer)) return;
        if (TextUtils.isEmpty(param.imapFolder)) {
            param.imapFolder = "INBOX";
        }
    }

    public static String fileExtension(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) return "";
        int hash = pathOrUrl.lastIndexOf('#');
        // A '#' or '?' at index 0 is not stripped, because these checks need an index above 0.
        if (hash > 0) pathOrUrl = pathOrUrl.substring(0, hash);
        int q = pathOrUrl.lastIndexOf('?');
        if (q > 0) pathOrUrl = pathOrUrl.substring(0, q);
        int slash = pathOrUrl.lastIndexOf('/');
        if (slash >= 0) pathOrUrl = pathOrUrl.substring(slash + 1);
        if (pathOrUrl.isEmpty()) return "";
        int dot = pathOrUrl.lastIndexOf('.');
        if (dot < 0) return "";
        return pathOrUrl.substring(dot + 1);
    }

    /**
     * Asks the platform MimeTypeMap first and only then uses a few fixed mappings; unknown types
     * give null. A null mimeType that reaches the switch throws NullPointerException.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null) {
            return extension;
        }
        switch (mimeType) {
            case "application/webxdc+zip":
                return "xdc";
            case "image/webp":
                return "webp";
            case "audio/aac":
                return "aac";
            case "audio/mp4":
                return "m4a";
            case "text/vcard":
                return "vcf";
            default:
                return null;
        }
    }

    /**
     * From Android Q on this returns true without checking; WRITE_EXTERNAL_STORAGE is only checked
     * on P and below.
     */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P
               || PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The prefix checks are case-sensitive and don't trim, so "Image/png" and " image/png" are not
     * images, while isGifMime and isJpegMime trim before comparing.
     */
    public static boolean isImageMime(String mime) {
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isGifMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.trim().equals("image/gif");
    }

    public static boolean isJpegMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.trim().equals("image/jpeg");
    }

    public static boolean isVideoMime(String mime) {
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isAudioMime(String mime) {
        return mime != null && mime.startsWith("audio/");
    }

    /**
     * Document URIs go through DocumentHelper. Other URIs ask the ContentResolver, then guess from
     * the lowercased file extension, and finally fall back to application/octet-stream. Example: a
     * URI ending in photo.PNG with no resolver type maps "png" through MimeTypeMap.
     */
    public static String resolveMimeType(Context context, Uri uri) {
        if (uri == null) return null;

        String mime = null;

        if (DocumentHelper.isDocumentUri(context, uri)) {
            mime = DocumentHelper.getMimeType(context, uri);
        } else {
            // fallback for other schemes
            ContentResolver cr = context.getContentResolver();
            mime = cr.getType(uri);

            if (mime == null) {
                String ext = MailUtils.fileExtension(uri.toString());
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                if (mime == null) {
                    mime = "application/octet-stream";
                }
            }
        }

        // Only the exact lowercase form image/jpg is rewritten.
        if (mime.equals("image/jpg") && MimeTypeMap.getSingleton().hasMimeType("image/jpeg")) {
            // normalize the non-standard image/jpg type
            mime = "image/jpeg";
        }

        return mime;
    }

    /**
     * These four helpers use the app's default SharedPreferences; writes use apply, so they reach
     * disk asynchronously while reads in the same process already see the new value.
     */
    public static String getDefaultString(Context c, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, defValue);
    }

    public static void setDefaultString(Context c, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).apply();
    }

    public static boolean getDefaultBoolean(Context c, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, defValue);
    }

    public static void setDefaultBoolean(Context c, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(key, value).apply();
    }

    /**
     * Resolves the theme_type attribute of the current theme, following references; a theme
     * without it counts as light, and only the exact string "dark" counts as dark.
     */
    public static boolean isDarkTheme(Context context) {
        TypedValue typedValue = new TypedValue();
        String theme = context.getTheme().resolveAttribute(R.attr.theme_type, typedValue, true)
                ? typedValue.coerceToString().toString()
                : "light";
        return theme.equals("dark");
    }

    /**
     * Per-chat key: chat 42 uses "pref_chat_background42". An empty string means no background is
     * set.
     */
    public static String getChatBackground(Context c, int chatId) {
        return getDefaultString(c, "pref_chat_background" + chatId, "");
    }

    public static void setChatBackground(int chatId, Context c, String imagePath) {
        setDefaultString(c, "pref_chat_background" + chatId, imagePath);
    }

    /**
     * A stored file: URI is replaced by the system default notification sound, as is a missing
     * preference; any other stored value is parsed as it is.
     */
    public static Uri getNotificationRingtone(Context context) {
        Uri defaultRingtone = Settings.System.DEFAULT_NOTIFICATION_URI;
        String ringtone = getDefaultString(context, "pref_key_ringtone", defaultRingtone.toString());
        if (ringtone != null && ringtone.startsWith("file:")) {
            ringtone = defaultRingtone.toString();
        }
        return Uri.parse(ringtone);
    }

    /**
     * The key holds both ids only when both are non-zero: chat 12 and contact 34 give
     * "pref_chat_ringtone_12.34". If either is 0 the bare prefix key is read. Returns null when
     * nothing is stored.
     */
    public static Uri getRingtoneUri(Context c, int chatId, int contactId) {
        String res = getDefaultString(c, chatId == 0 || contactId == 0 ? "pref_chat_ringtone_" : "pref_chat_ringtone_" + chatId + "." + contactId, null);
        if (res == null) {
            return null;
        }
        return Uri.parse(res);
    }

    /**
     * Uses the same key scheme as getRingtoneUri with the vibrate prefix. The stored int, default
     * 0, indexes the pattern array, so a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getVibratePattern(Context c, int chatId, int contactId) {
        String key = chatId == 0 || contactId == 0 ? "pref_chat_vibrate_" : "pref_chat_vibrate_" + chatId + "." + contactId;
        int v = PreferenceManager.getDefaultSharedPreferences(c).getInt(key, 0);
        return VibratePatterns.values(3)[v];
    }

    /**
     * Copies in 64 KiB chunks and returns the total bytes copied. Both streams are closed once the
     * copy completes, so callers must not use them afterwards; if a read or write throws, neither
     * is closed here.
     */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[65536];
        long bytesCopied = 0;
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
            bytesCopied += bytesRead;
        }

        input.close();
        output.close();
        return bytesCopied;
    }

    /**
     * Hands the drawing to the main thread through ActivityChecks.runOnMain and blocks the caller
     * until the created flag is true, then returns what the task stored in result[0]. The
     * one-element array also serves as the lock the caller waits on.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        AtomicBoolean created = new AtomicBoolean(false);
        Bitmap[] result = new Bitmap[1];
        ActivityChecks.runOnMain(new DrawableToBitmapTask(drawable, result, width, height, created));
        Bitmap bitmap;
        // wait until the main thread has drawn the bitmap
        synchronized (result) {
            while (!created.get()) {
                try {
                    // wait(0) waits with no timeout; the surrounding loop rechecks the flag, so a
                    // spurious wakeup doesn't end the wait early. An interrupt is rethrown as
                    // AssertionError.
                    result.wait(0L);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            bitmap = result[0];
        }
        return bitmap;
    }

    /**
     * Wraps the text with BidiFormatter so its text direction doesn't carry over to the arrow,
     * then appends a space and a north-east arrow. Example: "Docs" becomes the wrapped "Docs"
     * followed by " ↗". A null text is appended by StringBuilder as the characters "null".
     */
    public static String formatExternalLink(String text) {
        StringBuilder builder = new StringBuilder();
        BidiFormatter formatter = BidiFormatter.getInstance();
        builder.append(text == null ? null : formatter.unicodeWrap(text).toString());
        builder.append(" \u2197");
        return builder.toString();
    }

    /**
     * With exactly one URI, the text travels as that file's caption in a single message.
     * Otherwise, including an empty list, a non-null text is sent first as its own message, and
     * each URI follows as a separate message without a caption, in list order.
     */
    public static void sendMediaMessages(Context context, int chatId, ArrayList uris, String text) {
        DcContext dcContext = AccountHolder.getSelectedContext(context);

        if (uris.size() == 1) {
            DcMsg msg = createMessage(context, (Uri) uris.get(0), text);
            dcContext.sendMsg(chatId, msg);
        } else {
            if (text != null) {
                DcMsg msg = createMessage(context, null, text);
                dcContext.sendMsg(chatId, msg);
            }
            for (Object object : uris) {
                Uri uri = (Uri) object;
                DcMsg msg = createMessage(context, uri, null);
                dcContext.sendMsg(chatId, msg);
            }

        }
    }

    /**
     * With a null URI, resolveMimeType returns null and a text message is built. Otherwise the
     * message type comes from the MIME prefix: image, audio or video, and a plain file for
     * anything else.
     */
    public static DcMsg createMessage(Context context, Uri uri, String caption) {
        DcContext dcContext = AccountHolder.getSelectedContext(context);
        String mimeType = resolveMimeType(context, uri);
        DcMsg msg;

        if (uri == null) {
            msg = new DcMsg(dcContext, DcMsg.DC_MSG_TEXT);
        } else if (isImageMime(mimeType)) {
            msg = new DcMsg(dcContext, DcMsg.DC_MSG_IMAGE);
        } else if (isAudioMime(mimeType)) {
            msg = new DcMsg(dcContext, DcMsg.DC_MSG_AUDIO);
        } else if (isVideoMime(mimeType)) {
            msg = new DcMsg(dcContext, DcMsg.DC_MSG_VIDEO);
        } else {
            msg = new DcMsg(dcContext, DcMsg.DC_MSG_FILE);
        }

        if (uri != null) {
            String filepath = null;
            // Kept as the name when neither branch below finds one, for example for a file: URI.
            String filename = "cannot-resolve.jpg";
            try {
                if (MediaResolver.isLocalProviderUri(uri)) {
                    // For the app's own provider, the third path segment is taken as the file
                    // name.
                    filename = uri.getPathSegments().get(2);
                } else if (uri.getScheme().equals("content")) {
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            // DISPLAY_NAME is optional in a provider's result, and a missing
                            // column keeps the default name.
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            if (nameIndex >= 0) {
                                filename = cursor.getString(nameIndex);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // The content is copied into a new blob file of the selected account. On any
                // exception filepath becomes null before setFileAndDeduplicate is called.
                filepath = AccountHolder.createBlobPath(dcContext, filename, "temp");
                if (filepath != null) {
                    InputStream inputStream = MediaResolver.openStream(context, uri);
                    OutputStream outputStream = new FileOutputStream(filepath);
                    FutureUtils.copy(inputStream, outputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                filepath = null;
            }
            msg.setFileAndDeduplicate(filepath, filename, mimeType);
        }

        if (caption != null) {
            msg.setText(caption);
        }

        return msg;
    }

    /**
     * Picks a model class from the message's view type; only the video model has its message id
     * set here. Text and any other type give null, so callers must check for it.
     */
    public static MessageModel createMessageModel(Context context, DcMsg dcMsg) {
        MessageModel msg;
        if (dcMsg.getType() == DcMsg.DC_MSG_GIF) {
            msg = new GifModel(context, dcMsg);
        } else if (dcMsg.getType() == DcMsg.DC_MSG_IMAGE) {
            msg = new ImageModel(context, dcMsg);
        } else if (dcMsg.getType() == DcMsg.DC_MSG_STICKER) {
            msg = new StickerModel(context, new MessageWrapper(dcMsg));
        } else if (dcMsg.getType() == DcMsg.DC_MSG_VIDEO) {
            msg = new VideoModel(context, new MessageWrapper(dcMsg));
            msg.messageId = dcMsg.getId();
        } else if (dcMsg.getType() == DcMsg.DC_MSG_AUDIO || dcMsg.getType() == DcMsg.DC_MSG_VOICE) {
            msg = new AudioModel(context, dcMsg);
        } else if (dcMsg.getType() == DcMsg.DC_MSG_VCARD) {
            msg = new VcardModel(context, dcMsg);
        } else if (dcMsg.getType() == DcMsg.DC_MSG_FILE || dcMsg.getType() == DcMsg.DC_MSG_WEBXDC) {
            msg = new DocumentModel(context, dcMsg);
        } else {
            msg = null;
        }
        return msg;
    }

    /**
     * From Android S, a PendingIntent needs an explicit mutability flag, so FLAG_IMMUTABLE is
     * added there; below S no flag is set.
     */
    public static int getPendingIntentFlags() {
        int pendingIntentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE;
        }
        return pendingIntentFlags;
    }

    /**
     * Replaces control characters, DEL and " * / : < \ | > ? with underscores and keeps every
     * other character; empty, "." and ".." become "(invalid)". Example: "a/b:c?.txt" becomes
     * "a_b_c_.txt".
     */
    public static String sanitizeFileName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return "(invalid)";
        }

        StringBuilder b = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c <= 31 || c == '"' || c == '*' || c == '/' || c == ':' || c == '<' || c == '\\' || c == '|' || c == 127 || c == '>' || c == '?') {
                b.append('_');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Merges two inset types from the platform insets with EdgeInsets.combine.
     */
    public static EdgeInsets getSystemBarInsets(AppState windowInsets) {
        return EdgeInsets.combine(windowInsets.impl.getInsets(519),
                windowInsets.impl.getInsets(128));
    }

    /**
     * Returns width and height in pixels, or (0, 0) when the URI is null, the type isn't an image,
     * or every attempt fails. GIFs are decoded through Glide; JPEGs try the EXIF tags first and
     * then decode only the bounds; other images decode the bounds directly.
     */
    public static Pair getMediaDimensions(Context context, Uri uri, String contentType) {
        if (uri == null || !isImageMime(contentType)) {
            return new Pair(0, 0);
        }
        Pair dimensions = null;
        if (isGifMime(contentType)) {
            try {
                // Passing Integer.MIN_VALUE for both sizes asks Glide for the original size, and
                // get() blocks the calling thread until decoding finishes.
                GifDrawable image = com.bumptech.glide.Glide.with(context)
                        .as(GifDrawable.class)
                        .apply(RequestOptions.decodeTypeOf(GifDrawable.class))
                        .clone()
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .load(uri)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                dimensions = new Pair(image.getIntrinsicWidth(), image.getIntrinsicHeight());
            } catch (InterruptedException e) {
                Log.w("w", "Was unable to complete work for GIF dimensions.", e);
            } catch (ExecutionException e) {
                Log.w("w", "Glide experienced an exception while trying to get GIF dimensions.", e);
            }
        } else {
            InputStream dimensionStream = null;
            try {
                // The EXIF stream is closed and set to null before a second stream is opened, so
                // the finally block only closes whichever stream is still open.
                if (isJpegMime(contentType)) {
                    dimensionStream = MediaResolver.openStream(context, uri);
                    dimensions = readExifDimensions(dimensionStream);
                    dimensionStream.close();
                    dimensionStream = null;
                }

                // Also reached for JPEGs whose EXIF has no size, since readExifDimensions returns
                // null then.
                if (dimensions == null) {
                    dimensionStream = MediaResolver.openStream(context, uri);
                    dimensions = decodeImageDimensions(dimensionStream);
                }
            } catch (FileNotFoundException e) {
                Log.w("w", "Failed to find file when retrieving media dimensions.", e);
            } catch (IOException e) {
                Log.w("w", "Experienced a read error when retrieving media dimensions.", e);
            } catch (ImageDecodeException e) {
                Log.w("w", "Bitmap decoding error when retrieving dimensions.", e);
            } finally {
                if (dimensionStream != null) {
                    try {
                        dimensionStream.close();
                    } catch (IOException e) {
                        Log.w("w", "Failed to close stream after retrieving dimensions.", e);
                    }
                }
            }
        }

        if (dimensions == null) {
            dimensions = new Pair(0, 0);
        }
        Log.d("w", "Dimensions for [" + uri + "] are " + dimensions.first + " x " + dimensions.second);
        return dimensions;
    }

    /**
     * Reads the ImageWidth and ImageLength tags; returns null only when both are 0, so a JPEG with
     * one missing tag still returns a pair containing a 0.
     */
    public static Pair readExifDimensions(InputStream inputStream) throws IOException {
        ExifInterface exifInterface = new ExifInterface(inputStream);
        int width = exifInterface.getAttributeInt("ImageWidth", 0);
        int height = exifInterface.getAttributeInt("ImageLength", 0);

        if (width == 0 && height == 0) {
            return null;
        } else {
            int orientation = exifInterface.getAttributeInt("Orientation", 0);
            // rotated and transposed orientations swap width and height
            switch (orientation) {
                case 5:
                case 6:
                case 7:
                case 8:
                    return new Pair(height, width);
                default:
                    return new Pair(width, height);
            }
        }
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the header and fill outWidth and outHeight
     * without allocating pixels. It reports -1 when the stream can't be decoded, which becomes
     * ImageDecodeException. The stream is closed here before that check.
     */
    public static Pair decodeImageDimensions(InputStream decodeStream) throws ImageDecodeException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BufferedInputStream inputStream = new BufferedInputStream(decodeStream);
        BitmapFactory.decodeStream(inputStream, null, options);
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.w("w", "failed to close the InputStream after reading image dimensions");
        }

        if (options.outWidth == -1 || options.outHeight == -1) {
            throw new ImageDecodeException("Failed to decode image dimensions: " + options.outWidth + ", " + options.outHeight);
        } else {
            return new Pair(options.outWidth, options.outHeight);
        }
    }

    /**
     * Deletes a file or a whole directory tree, handling children recursively before the directory
     * itself. A regular file is first overwritten in place, and deletion is still attempted when
     * the overwrite fails.
     */
    public static void secureDelete(File path) {
        if (path == null || !path.exists()) {
            return;
        }
        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children != null) {
                for (File child : children) {
                    secureDelete(child);
                }
            }
            path.delete();
            return;
        }
        // overwrite the content with random bytes before deleting
        try (RandomAccessFile raf = new RandomAccessFile(path, "rws")) {
            // Opened in rws mode, so each write reaches storage synchronously; the last chunk is
            // cut to the remaining length. Example: a 10000-byte file gets writes of 4096, 4096
            // and 1808 bytes.
            long length = raf.length();
            byte[] chunk = new byte[4096];
            SecureRandom random = new SecureRandom();
            long written = 0;
            while (written < length) {
                random.nextBytes(chunk);
                int n = (int) Math.min(chunk.length, length - written);
                raf.write(chunk, 0, n);
                written += n;
            }
            raf.getFD().sync();
        } catch (Exception e) {
            Log.w("AAMailKeyFiles", "overwrite failed: " + e);
        }
        if (!path.delete()) {
            Log.w("AAMailKeyFiles", "delete failed");
        }
    }

    /**
     * Returns a 64-character lowercase hex SHA-256 of the key text after trimming and turning CRLF
     * into LF, so the same key saved with either line ending hashes the same. Null or blank input,
     * and any hashing failure, give an empty string, which the identity checks treat as having no
     * hash.
     */
    public static String hashSecretKey(String privateKey) {
        String normalized = privateKey == null ? "" : privateKey.trim().replace("\r\n", "\n");
        if (normalized.isEmpty()) {
            return "";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashed = digest.digest(normalized.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hashed.length * 2);
            for (byte b : hashed) {
                // For a Byte argument, %x prints the unsigned two's-complement value, so -1
                // becomes "ff" and 10 becomes "0a".
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.w("AccountCanonicalization", "Failed to hash account secret key.", e);
            return "";
        }
    }

    /**
     * Sums file lengths recursively; a missing path gives 0 and a plain file gives its own length.
     * A directory whose listing fails, where listFiles returns null, adds nothing.
     */
    public static long folderSizeCheck(File directory) {
        if (!directory.exists()) return 0L;
        if (directory.isFile()) return directory.length();

        long total = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                total += folderSizeCheck(f);
            }
        }
        return total;
    }

    // account canonicalization

    public static ArrayList listTransportEntries(Rpc rpc, int accountId) throws RpcException {
        // Wraps each transport returned by the RPC in a TransportListEntry marked as not
        // unpublished. A null list gives an empty result, and RpcException propagates to the
        // caller.
        List<EnteredLoginParam> transports = rpc.listTransports(accountId);
        ArrayList result = new ArrayList();
        if (transports == null) {
            return result;
        }
        for (EnteredLoginParam raw : transports) {
            TransportListEntry entry = new TransportListEntry();
            entry.param = raw;
            entry.isUnpublished = Boolean.FALSE;
            result.add(entry);
        }
        return result;
    }

    /**
     * Builds one AccountSnapshot per account whose context exists and reports ok; other accounts
     * are skipped, so the list may be shorter than getAll(). Each snapshot carries the address,
     * the secret-key hash, the storage size, whether the account is configured and whether
     * isTransportUsable holds.
     */
    public static ArrayList buildAccountSnapshots(Context context, DcAccounts dcAccounts, int selectedAccountId) {
        ArrayList snapshots = new ArrayList();
        for (int accountId : dcAccounts.getAll()) {
            DcContext dc = dcAccounts.getAccount(accountId);
            if (dc == null || !dc.isOk()) {
                continue;
            }
            String address = getConfiguredAddress(dc);
            String secretHash = hashSecretKey(KeyPairNames.getSecretKey(accountId));
            String blobdir = dc.getBlobdir();
            long dbSize;
            if (!TextUtils.isEmpty(blobdir)) {
                File blobDir = new File(blobdir);
                File accountDir = blobDir.getParentFile();
                if (accountDir != null) {
                    File dbFile = new File(accountDir, "dc.db");
                    File walFile = new File(accountDir, "dc.db-wal");
                    File shmFile = new File(accountDir, "dc.db-shm");
                    // Storage size counts the blob directory tree plus the database file and its
                    // -wal and -shm files in the blob directory's parent. Example: blobs of 3000
                    // bytes, dc.db of 8192, a wal of 4096 and no shm give 15288. An empty blob
                    // path, or a blob directory with no parent, gives 0.
                    long dbFilesSize = (dbFile.isFile() ? dbFile.length() : 0L)
                        + (walFile.isFile() ? walFile.length() : 0L)
                        + (shmFile.isFile() ? shmFile.length() : 0L);
                    dbSize = folderSizeCheck(blobDir) + dbFilesSize;
                } else {
                    dbSize = 0L;
                }
            } else {
                dbSize = 0L;
            }
            boolean configured = AccountHolder.isConfigured(dc);
            boolean transportUsable = isTransportUsable(accountId, context, dc);
            snapshots.add(new AccountSnapshot(accountId, address, secretHash, dbSize, configured, transportUsable));
            // The debug line shows at most the first 12 hex characters of the hash.
            appendDebugLog(context.getApplicationContext(), "aa_runtime_debug.txt",
                "accountSnapshot id=" + accountId + ", selected=" + (accountId == selectedAccountId)
                + ", configured=" + configured + ", pending=false, dbSize=" + dbSize
                + ", addr=" + address + ", transportUsable=" + transportUsable + ", secretHash="
                + (TextUtils.isEmpty(secretHash) ? "" : secretHash.length() <= 12 ? secretHash : secretHash.substring(0, 12)));
        }
        return snapshots;
    }

    /**
     * The address must already be normalized, as resolveTransportAccountId does, since only the
     * account's values are normalized here. The configured address and login user are checked
     * first; transports are read over RPC only when those don't match and rpc isn't null. An RPC
     * failure is logged and counts as no match.
     */
    public static boolean accountMatchesAddress(int accountId, Context context, Rpc rpc, String address) {
        if (accountId <= 0 || TextUtils.isEmpty(address)) {
            return false;
        }

        DcContext dc = AccountHolder.getAccounts(context).getAccount(accountId);
        if (dc == null || !dc.isOk()) {
            return false;
        }

        if (address.equals(normalizeAddress(dc.getConfig("configured_addr"))) || address.equals(normalizeAddress(dc.getConfig("configured_mail_user")))) {
            return true;
        }

        if (rpc == null) {
            return false;
        }

        try {
            ArrayList transports = listTransportEntries(rpc, accountId);
            for (Object o : transports) {
                TransportListEntry entry = (TransportListEntry) o;
                EnteredLoginParam param = entry == null ? null : entry.param;
                if (param == null) {
                    continue;
                }
                if (address.equals(normalizeAddress(param.addr))
                    || address.equals(normalizeAddress(param.imapUser))
                    || address.equals(normalizeAddress(param.smtpUser))) {
                    return true;
                }
            }
        } catch (RpcException e) {
            Log.w("AccountTransportResolver", "Failed to inspect transports for account " + accountId + ".", e);
        }

        return false;
    }

    /**
     * Fills each field from the configured address, then the account config, and finally the login
     * parameters saved by SavedTransports. True only when address, user, password and server are
     * all non-empty. Because the user candidates end with the address, the user check passes
     * whenever the address does.
     */
    public static boolean isTransportUsable(int accountId, Context context, DcContext dc) {
        String preferredAddress = getConfiguredAddress(dc);
        EnteredLoginParam backup = SavedTransports.load(accountId, context, preferredAddress);

        String configuredAddr = firstNonEmptyValue(
            preferredAddress,
            dc.getConfig("configured_addr"),
            dc.getConfig("configured_mail_user"),
            dc.getConfig("addr"),
            dc.getConfig("mail_user"),
            backup == null ? null : backup.addr,
            backup == null ? null : backup.imapUser,
            backup == null ? null : backup.smtpUser
        );
        String configuredUser = firstNonEmptyValue(
            dc.getConfig("configured_mail_user"),
            dc.getConfig("mail_user"),
            backup == null ? null : backup.imapUser,
            backup == null ? null : backup.smtpUser,
            configuredAddr
        );
        String configuredPassword = firstNonEmptyValue(
            dc.getConfig("configured_mail_pw"),
            dc.getConfig("mail_pw"),
            backup == null ? null : backup.password,
            backup == null ? null : backup.smtpPassword
        );
        String configuredServer = firstNonEmptyValue(
            dc.getConfig("configured_mail_server"),
            dc.getConfig("mail_server"),
            dc.getConfig("configured_send_server"),
            dc.getConfig("send_server"),
            backup == null ? null : backup.imapServer,
            backup == null ? null : backup.smtpServer
        );

        return !TextUtils.isEmpty(configuredAddr)
            && !TextUtils.isEmpty(configuredUser)
            && !TextUtils.isEmpty(configuredPassword)
            && !TextUtils.isEmpty(configuredServer);
    }

    /**
     * Saves account id, address and secret hash as the preferred account that
     * maybeCanonicalizeSelectedAccount reads back. Skips invalid ids, missing or unhealthy
     * accounts, unconfigured accounts with no address, and configured accounts whose transport
     * isn't usable; an unconfigured account with an address is still saved.
     */
    public static void rememberPreferredAccount(Context context, int accountId) {
        if (accountId <= 0) {
            return;
        }

        DcAccounts dcAccounts = AccountHolder.getAccounts(context);
        if (dcAccounts == null) {
            return;
        }

        DcContext dc = dcAccounts.getAccount(accountId);
        if (dc == null || !dc.isOk()) {
            return;
        }

        String address = getConfiguredAddress(dc);
        String secretHash = hashSecretKey(KeyPairNames.getSecretKey(accountId));
        boolean configured = AccountHolder.isConfigured(dc);
        boolean transportUsable = isTransportUsable(accountId, context, dc);
        if (!configured && TextUtils.isEmpty(address)) {
            return;
        }
        if (configured && !transportUsable) {
            appendDebugLog(context.getApplicationContext(), "aa_runtime_debug.txt",
                "rememberPreferredAccount skip accountId=" + accountId + ", addr=" + address + ", reason=transport-unusable");
            return;
        }

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("aa_preferred_account", Context.MODE_PRIVATE);
        prefs.edit()
            .putInt("account_id", accountId)
            .putString("address", address)
            .putString("secret_hash", secretHash)
            .apply();

        appendDebugLog(context.getApplicationContext(), "aa_runtime_debug.txt",
            "rememberPreferredAccount accountId=" + accountId + ", addr=" + address + ", secretHash=" + (TextUtils.isEmpty(secretHash) ? "" : secretHash.substring(0, Math.min(12, secretHash.length()))));
    }

    /**
     * Maps a transport address to an account: the selected account wins if it matches, then the
     * first matching account in getAll() order. With an empty address or no match, the given id is
     * returned unchanged. An error while reading the selected account is logged and the scan
     * continues.
     */
    public static int resolveTransportAccountId(int transportAccountId, Context context, Rpc rpc, String transportAddress) {
        String normalizedAddress = normalizeAddress(transportAddress);
        if (TextUtils.isEmpty(normalizedAddress)) {
            return transportAccountId;
        }

        if (rpc != null) {
            try {
                int selectedAccountId = rpc.getSelectedAccountId();
                if (accountMatchesAddress(selectedAccountId, context, rpc, normalizedAddress)) {
                    return selectedAccountId;
                }
            } catch (Exception e) {
                Log.w("AccountTransportResolver", "Failed to inspect selected account after transport update.", e);
            }
        }

        DcAccounts dcAccounts = AccountHolder.getAccounts(context);
        int[] accounts = dcAccounts.getAll();
        for (int accountId : accounts) {
            if (accountMatchesAddress(accountId, context, rpc, normalizedAddress)) {
                return accountId;
            }
        }

        return transportAccountId;
    }

    /**
     * Returns the transport to store: the first RPC transport whose address, IMAP user or SMTP
     * user matches, or the first transport when none matches or the address is empty. Only when
     * the list is empty or the RPC fails are missing fields of param filled from the account
     * config; param is changed in place and returned. A non-positive id returns param untouched.
     */
    public static EnteredLoginParam resolvePersistableTransport(Context context, Rpc rpc, int accountId, String transportAddress, EnteredLoginParam param) {
        if (accountId <= 0) {
            return param;
        }

        String normalizedAddress = normalizeAddress(transportAddress);
        try {
            ArrayList transports = listTransportEntries(rpc, accountId);
            EnteredLoginParam firstAvailable = null;
            for (Object o : transports) {
                TransportListEntry entry = (TransportListEntry) o;
                EnteredLoginParam candidate = entry == null ? null : entry.param;
                if (candidate == null) {
                    continue;
                }
                if (firstAvailable == null) {
                    firstAvailable = candidate;
                }
                if (TextUtils.isEmpty(normalizedAddress)
                    || normalizedAddress.equals(normalizeAddress(candidate.addr))
                    || normalizedAddress.equals(normalizeAddress(candidate.imapUser))
                    || normalizedAddress.equals(normalizeAddress(candidate.smtpUser))) {
                    return candidate;
                }
            }
            if (firstAvailable != null) {
                return firstAvailable;
            }
        } catch (RpcException e) {
            Log.w("AccountTransportResolver", "Failed to resolve persistable transport for account " + accountId + ".", e);
        }

        DcAccounts dcAccounts = AccountHolder.getAccounts(context);
        DcContext dc = dcAccounts.getAccount(accountId);
        if (dc != null && dc.isOk()) {
            if (TextUtils.isEmpty(param.imapServer)) {
                // The IMAP server falls back to the send servers when no mail server is set, and
                // the SMTP server falls back to the mail servers; both users fall back to
                // param.addr.
                param.imapServer = firstNonEmptyString(
                    dc.getConfig("configured_mail_server"),
                    dc.getConfig("mail_server"),
                    dc.getConfig("configured_send_server"),
                    dc.getConfig("send_server")
                );
            }
            if (TextUtils.isEmpty(param.smtpServer)) {
                param.smtpServer = firstNonEmptyString(
                    dc.getConfig("configured_send_server"),
                    dc.getConfig("send_server"),
                    dc.getConfig("configured_mail_server"),
                    dc.getConfig("mail_server")
                );
            }
            if (TextUtils.isEmpty(param.imapUser)) {
                param.imapUser = firstNonEmptyString(dc.getConfig("configured_mail_user"), dc.getConfig("mail_user"), param.addr);
            }
            if (TextUtils.isEmpty(param.smtpUser)) {
                param.smtpUser = firstNonEmptyString(dc.getConfig("configured_mail_user"), dc.getConfig("mail_user"), param.addr);
            }
        }

        return param;
    }

    /**
     * Same rule as firstNonEmptyValue.
     */
    public static String firstNonEmptyString(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Chooses which account should be selected, switches to it when it differs from the current
     * one, and returns the id selected afterwards, or 0 when there is no usable selected account.
     * The saved preferred account is tried first, then accounts sharing the selected one's
     * identity, then configured and transport-usable fallbacks; target.reason records which rule
     * won for the debug log.
     */
    public static int maybeCanonicalizeSelectedAccount(Context context) {
        ApplicationContext.getInstance(context);
        ApplicationContext.ensureInitialized();
        DcAccounts dcAccounts = ApplicationContext.dcAccounts;
        // Initialization is requested before the static dcAccounts is read; a null value still
        // returns 0.
        if (dcAccounts == null) {
            return 0;
        }

        DcContext selected = dcAccounts.getSelectedAccount();
        if (selected == null || !selected.isOk()) {
            return 0;
        }

        ArrayList snapshots = buildAccountSnapshots(context, dcAccounts, selected.getAccountId());
        // With no snapshots the current selection is kept.
        if (snapshots.isEmpty()) {
            return selected.getAccountId();
        }

        AccountSnapshot currentSelected = null;
        int selectedAccountId = selected.getAccountId();
        for (Object o : snapshots) {
            AccountSnapshot snapshot = (AccountSnapshot) o;
            if (snapshot.accountId == selectedAccountId) {
                currentSelected = snapshot;
                break;
            }
        }

        AccountSnapshot target = null;
        // A labeled block: each break resolve leaves the if with target set and continues at the
        // target == null check. When the selected account has no snapshot, target stays null and
        // the selection is kept.
        resolve:
        if (currentSelected != null) {
            boolean selectedConfigured = currentSelected.configured;
            SharedPreferences preferredPrefs = context.getApplicationContext().getSharedPreferences("aa_preferred_account", Context.MODE_PRIVATE);
            int savedAccountId = preferredPrefs.getInt("account_id", 0);
            String savedAddress = preferredPrefs.getString("address", null);
            if (TextUtils.isEmpty(savedAddress)) {
                savedAddress = null;
            }
            String savedSecretHash = preferredPrefs.getString("secret_hash", null);
            if (TextUtils.isEmpty(savedSecretHash)) {
                savedSecretHash = null;
            }
            // Empty saved strings were turned into null above, so a preference exists when any of
            // the three values is set.
            boolean hasSaved = savedAccountId > 0 || savedAddress != null || savedSecretHash != null;
            PreferredAccount preferred = hasSaved ? new PreferredAccount(savedAccountId, savedAddress, savedSecretHash) : null;
            if (preferred != null) {
                String preferredHash = preferred.secretHash;
                String preferredAddress = preferred.address;
                int preferredId = preferred.accountId;
                AccountSnapshot preferredSnapshot = null;
                for (Object o : snapshots) {
                    AccountSnapshot snapshot = (AccountSnapshot) o;
                    if (snapshot.accountId == preferredId) {
                        preferredSnapshot = snapshot;
                        break;
                    }
                }
                // The snapshot was found by id, so matchesPreferred holds whenever the saved id is
                // positive; the hash and address clauses matter only for a saved id of 0. The
                // snapshot is then accepted when it is configured with a usable transport, or
                // holds any data, hash or address.
                if (preferredSnapshot != null) {
                    boolean matchesPreferred = (preferredId > 0 && preferredSnapshot.accountId == preferredId)
                        || (!TextUtils.isEmpty(preferredHash) && preferredHash.equals(preferredSnapshot.secretHash))
                        || (!TextUtils.isEmpty(preferredAddress) && preferredAddress.equals(preferredSnapshot.address));
                    if (matchesPreferred && (preferredSnapshot.configured && preferredSnapshot.transportUsable
                        || preferredSnapshot.dbSize > 0 || !TextUtils.isEmpty(preferredSnapshot.secretHash) || !TextUtils.isEmpty(preferredSnapshot.address))) {
                        // A preferred account without a usable transport gives way to the best
                        // transport-usable account, unless none exists or it is the same account.
                        if (!preferredSnapshot.transportUsable) {
                            AccountSnapshot transportFallback = pickBestTransport(snapshots);
                            if (transportFallback != null && transportFallback.accountId != preferredSnapshot.accountId) {
                                transportFallback.reason = "preferred-transport-fallback";
                                target = transportFallback;
                                break resolve;
                            }
                        }
                        preferredSnapshot.reason = "preferred-id";
                        target = preferredSnapshot;
                        break resolve;
                    }
                }

                // no direct hit: look for the best configured account matching any saved identity
                AccountSnapshot fallback = null;
                // Configured accounts matching the saved id, hash or address compete by
                // compareAccountPriority; a winner without a usable transport again yields to
                // pickBestTransport when that finds a different account.
                for (Object o : snapshots) {
                    AccountSnapshot snapshot = (AccountSnapshot) o;
                    if (!snapshot.configured) {
                        continue;
                    }
                    boolean matchesSecondary = (preferredId > 0 && snapshot.accountId == preferredId)
                        || (!TextUtils.isEmpty(preferredHash) && preferredHash.equals(snapshot.secretHash))
                        || (!TextUtils.isEmpty(preferredAddress) && preferredAddress.equals(snapshot.address));
                    if (!matchesSecondary) {
                        continue;
                    }
                    if (fallback == null || compareAccountPriority(snapshot, fallback) > 0) {
                        fallback = snapshot;
                    }
                }
                if (fallback != null) {
                    if (fallback.transportUsable) {
                        fallback.reason = "preferred";
                        target = fallback;
                        break resolve;
                    }
                    AccountSnapshot transportFallback = pickBestTransport(snapshots);
                    if (transportFallback == null || transportFallback.accountId == fallback.accountId) {
                        fallback.reason = "preferred";
                        target = fallback;
                        break resolve;
                    }
                    transportFallback.reason = "preferred-transport-fallback";
                    target = transportFallback;
                    break resolve;
                }
            }

            // Reached when nothing is saved or no saved identity matches. The best configured
            // account sharing the selected one's identity wins; a configured selection counts
            // itself, since it shares its own identity whenever its hash or address is non-empty.
            AccountSnapshot selectedMatch = currentSelected;
            AccountSnapshot duplicate = null;
            for (Object o : snapshots) {
                AccountSnapshot snapshot = (AccountSnapshot) o;
                if (!snapshot.configured || !isSameTransportIdentity(snapshot, selectedMatch)) {
                    continue;
                }
                if (duplicate == null || compareAccountPriority(snapshot, duplicate) > 0) {
                    duplicate = snapshot;
                }
            }

            if (duplicate != null) {
                // The reason shows whether the winner stands in for an unconfigured selection.
                duplicate.reason = selectedConfigured ? "selected" : "selected-configured-duplicate";
                target = duplicate;
            } else {
                // An unconfigured selection with no configured duplicate falls back to the best
                // configured account of any identity.
                if (!selectedConfigured) {
                    AccountSnapshot bestConfigured = null;
                    for (Object o : snapshots) {
                        AccountSnapshot snapshot = (AccountSnapshot) o;
                        if (!snapshot.configured) {
                            continue;
                        }
                        if (bestConfigured == null || compareAccountPriority(snapshot, bestConfigured) > 0) {
                            bestConfigured = snapshot;
                        }
                    }
                    if (bestConfigured != null) {
                        bestConfigured.reason = "configured-fallback";
                        target = bestConfigured;
                        break resolve;
                    }
                }
                // target is assigned inside the condition; when pickBestTransport returns null or
                // the selected account, the else branch overwrites it with the selected snapshot.
                if (selectedConfigured && !selectedMatch.transportUsable
                    && (target = pickBestTransport(snapshots)) != null && target.accountId != selectedMatch.accountId) {
                    target.reason = "selected-transport-fallback";
                } else {
                    selectedMatch.reason = "selected";
                    target = selectedMatch;
                }
            }
        }

        if (target == null) {
            return selected.getAccountId();
        }

        // Every other account sharing the winner's identity loses its pending history backfill
        // state, and a broadcast limited to this package announces the change for that id.
        int keepId = target.accountId;
        for (Object o : snapshots) {
            AccountSnapshot snapshot = (AccountSnapshot) o;
            if (snapshot.accountId == keepId) {
                continue;
            }
            if (isSameTransportIdentity(snapshot, target) && snapshot.accountId > 0) {
                // drop the pending history backfill of the duplicate account
                int duplicateId = snapshot.accountId;
                Context appContext = context.getApplicationContext();
                appContext.getSharedPreferences("aa_initial_history_backfill", Context.MODE_PRIVATE).edit()
                    .remove("pending_" + duplicateId)
                    .remove("attempts_" + duplicateId)
                    .remove("last_trigger_elapsed_" + duplicateId)
                    .apply();
                Intent intent = new Intent("org.thoughtcrime.securesms.action.AA_BACKFILL_STATE_CHANGED");
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("account_id", duplicateId);
                appContext.sendBroadcast(intent);
            }
        }

        if (keepId == selected.getAccountId()) {
            appendDebugLog(context.getApplicationContext(), "aa_runtime_debug.txt",
                "maybeCanonicalizeSelectedAccount keep selected=" + keepId + ", reason=" + target.reason);
            return keepId;
        }

        appendDebugLog(context.getApplicationContext(), "aa_runtime_debug.txt",
            "maybeCanonicalizeSelectedAccount switch " + selected.getAccountId() + " -> " + keepId + ", reason=" + target.reason);

        Log.i("AccountCanonicalization", "Switching selected account " + selected.getAccountId() + " to " + keepId);
        // If the switch fails, the old selection is reported as still selected.
        if (!DeviceManager.getInstance().switchAccount(context, keepId)) {
            appendDebugLog(context.getApplicationContext(), "aa_runtime_debug.txt",
                "maybeCanonicalizeSelectedAccount switch failed " + selected.getAccountId() + " -> " + keepId);
            return selected.getAccountId();
        }

        return keepId;
    }

    /**
     * Works through each configured account once per address: the done-marker stores the address,
     * so an account whose address changes is inspected again. For chatmail-host accounts,
     * transport folder overrides are cleared over RPC and core flags are set. When anything
     * changed, IMAP sync is reset, and after the loop network activity is triggered once.
     */
    public static void migrateConfiguredAccounts(Context context) {
        ApplicationContext.ensureInitialized();
        DcAccounts accounts = ApplicationContext.dcAccounts;
        if (accounts == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        // The migration log starts fresh on each run, while the runtime log keeps growing.
        clearDebugFile(appContext, "aa_migration_debug.txt");
        logMigration(appContext, "---- migrateConfiguredAccounts start ----");
        Rpc rpc = AccountHolder.getRpc(appContext);
        int migratedCount = 0;
        int[] accountIds = accounts.getAll();
        for (int accountId : accountIds) {
            DcContext dc = accounts.getAccount(accountId);
            if (dc == null || !dc.isOk() || !AccountHolder.isConfigured(dc)) {
                continue;
            }

            String addr = firstNonEmpty(
                dc.getConfig("configured_addr"),
                dc.getConfig("configured_mail_user"),
                dc.getConfig("addr"));
            SharedPreferences migrationPrefs = appContext.getSharedPreferences("aa_mail_inbox_migration", Context.MODE_PRIVATE);
            String doneAddr = migrationPrefs.getString("inbox_migration_v2_done_" + accountId, null);
            // String.valueOf turns a null address into "null", matching what
            // markInboxMigrationDone stores, so accounts without an address are also skipped after
            // their first pass.
            if (doneAddr != null && doneAddr.equalsIgnoreCase(String.valueOf(addr))) {
                logMigration(appContext, "Account " + accountId + " migration already done (v2), skipping.");
                continue;
            }
            String imapServer = firstNonEmpty(
                dc.getConfig("configured_mail_server"),
                dc.getConfig("mail_server"));
            String currentInbox = dc.getConfig("configured_inbox_folder");
            Log.i("w", "Inspecting account " + accountId
                + ": addr=" + addr
                + ", server=" + imapServer
                + ", inbox=" + currentInbox);
            ApplicationContext.ensureInitialized();
            logMigration(appContext, "Inspecting account " + accountId
                + ": addr=" + addr
                + ", mail_user=" + dc.getConfig("configured_mail_user")
                + ", server=" + imapServer
                + ", inbox=" + currentInbox
                + ", isConfigured=" + dc.isConfigured()
                + ", isChatmail=" + dc.getConfigInt("is_chatmail")
                + ", mvbox_move=" + dc.getConfigInt("mvbox_move")
                + ", only_fetch_mvbox=" + dc.getConfigInt("only_fetch_mvbox")
                + ", selected=" + (ApplicationContext.dcAccounts.getSelectedAccount().getAccountId() == accountId));

            MigrationResult transportMigration;
            try {
                boolean changedByConfig = false;
                boolean changedByTransport = false;
                ArrayList transports = listTransportEntries(rpc, accountId);
                logMigration(appContext, "Account " + accountId + " transport count=" + transports.size());

                for (Object o : transports) {
                    TransportListEntry entry = (TransportListEntry) o;
                    EnteredLoginParam param = entry == null ? null : entry.param;
                    if (param == null) {
                        continue;
                    }

                    // Each transport's address and server fall back to the account-level values,
                    // so a transport without its own address is judged by the account's.
                    String transportAddr = firstNonEmpty(param.addr, addr, param.imapUser, param.smtpUser);
                    String transportServer = firstNonEmpty(param.imapServer, imapServer, param.smtpServer);
                    Log.i("w", "Account " + accountId
                        + " transport: addr=" + transportAddr
                        + ", server=" + transportServer
                        + ", folder=" + param.imapFolder);
                    logMigration(appContext, "Account " + accountId
                        + " transport: addr=" + param.addr
                        + ", imapUser=" + param.imapUser
                        + ", smtpUser=" + param.smtpUser
                        + ", imapServer=" + param.imapServer
                        + ", smtpServer=" + param.smtpServer
                        + ", hasPassword=" + !TextUtils.isEmpty(param.password)
                        + ", hasSmtpPassword=" + !TextUtils.isEmpty(param.smtpPassword)
                        + ", folder=" + param.imapFolder);

                    if (!isAAMailAddress(transportAddr, transportServer)) {
                        continue;
                    }
                    // Inside this try the name marks that some transport belongs to the chatmail
                    // host; it goes with the rewrite flag into MigrationResult, and both are read
                    // back below through aaMailTransport and transportChanged.
                    changedByConfig = true;
                    if (TextUtils.isEmpty(param.imapFolder)) {
                        logMigration(appContext, "Account " + accountId + " transport already uses auto folder selection.");
                        continue;
                    }
                    // Clearing the folder and writing the transport back leaves the folder choice
                    // to automatic selection.
                    param.imapFolder = null;
                    rpc.addOrUpdateTransport(accountId, param);
                    Log.i("w", "Cleared AAMail transport folder override for account " + accountId + ".");
                    logMigration(appContext, "Cleared account " + accountId + " transport folder override.");
                    changedByTransport = true;
                }
                transportMigration = new MigrationResult(changedByConfig, changedByTransport);
            } catch (RpcException e) {
                Log.w("w", "Failed to migrate AAMail transport inbox folder for account " + accountId, e);
                logMigration(appContext, "Transport migration failed for account " + accountId + ": " + e);
                transportMigration = new MigrationResult(false, false);
            }

            // Non-chatmail accounts are marked done, so they aren't inspected again for the same
            // address.
            if (!isAAMailAddress(addr, imapServer) && !transportMigration.aaMailTransport) {
                logMigration(appContext, "Skipping non-AAMail account " + accountId + ".");
                markInboxMigrationDone(accountId, appContext, addr);
                continue;
            }

            // A configured inbox other than INBOX, compared trimmed and case-insensitively, counts
            // as a config change; an empty one doesn't.
            boolean changedByConfig = !TextUtils.isEmpty(currentInbox) && !"INBOX".equalsIgnoreCase(currentInbox.trim());
            boolean changedByTransport = transportMigration.transportChanged;
            boolean changedByAccountFlags = false;
            // Each flag is written only when it differs, and any write marks the account as
            // changed.
            if (dc.getConfigInt("fix_is_chatmail") != 1) {
                dc.setConfig("fix_is_chatmail", "1");
                changedByAccountFlags = true;
            }
            if (dc.getConfigInt("is_chatmail") != 1) {
                dc.setConfig("is_chatmail", "1");
                changedByAccountFlags = true;
            }
            if (dc.getConfigInt("mvbox_move") != 0) {
                dc.setConfig("mvbox_move", "0");
                changedByAccountFlags = true;
            }
            if (dc.getConfigInt("only_fetch_mvbox") != 0) {
                dc.setConfig("only_fetch_mvbox", "0");
                changedByAccountFlags = true;
            }
            if (!"AAMail".equals(dc.getConfig("configured_mvbox_folder"))) {
                dc.setConfig("configured_mvbox_folder", "AAMail");
                changedByAccountFlags = true;
            }
            appendDebugLog(appContext, "aa_runtime_debug.txt",
                "Skipping direct tombstone purge for account " + accountId + " to avoid touching dc.db from Java.");
            boolean suppressedBacklog = appContext.getSharedPreferences("aa_mail_inbox_migration", Context.MODE_PRIVATE)
                .getBoolean("delta_backlog_skip_20260609_" + accountId, false);

            // There is nothing to do only when nothing changed and the backlog-skip flag is
            // already set. With that flag unset, an unchanged account falls through to the end of
            // the loop and is marked done there.
            if (!changedByConfig && !changedByTransport && !changedByAccountFlags && suppressedBacklog) {
                logMigration(appContext, "Account " + accountId + " already uses preferred inbox settings.");
                markInboxMigrationDone(accountId, appContext, addr);
                continue;
            }

            if (changedByConfig) {
                clearFolderOverrides(dc, addr, imapServer);
            }
            if (changedByConfig || changedByTransport || changedByAccountFlags) {
                // The sync reset is tried only for configured accounts; a missing native method or
                // any other error is logged and the migration continues.
                if (AccountHolder.isConfigured(dc)) {
                    try {
                        if (dc.resetImapSync()) {
                            Log.i("l", "Reset IMAP sync state for account " + accountId + ".");
                        } else {
                            Log.w("l", "Failed to reset IMAP sync state for account " + accountId + ": " + dc.getLastError());
                        }
                    } catch (UnsatisfiedLinkError e) {
                        Log.w("l", "resetImapSync() JNI unavailable for account " + accountId + ".", e);
                    } catch (Exception e) {
                        Log.w("l", "Unexpected error while resetting IMAP sync state for account " + accountId, e);
                    }
                } else {
                    Log.i("l", "Skipping IMAP sync reset for unconfigured account " + accountId + ".");
                }
            }
            if (!suppressedBacklog) {
                appendDebugLog(appContext, "aa_runtime_debug.txt",
                    "Skipping direct DeltaChat backlog suppression for account " + accountId + " to avoid touching dc.db from Java.");
            }
            // Changed accounts are counted and marked done here; continue skips the final marker
            // call below.
            if (changedByConfig || changedByTransport || changedByAccountFlags) {
                migratedCount++;
                markInboxMigrationDone(accountId, appContext, addr);
                Log.i("w", "Migrated account " + accountId
                    + " inbox folder from config=" + currentInbox
                    + " to auto-detected chatmail folders.");
                logMigration(appContext, "Migrated account " + accountId
                    + ": configChanged=" + changedByConfig
                    + ", transportChanged=" + changedByTransport
                    + ", accountFlagsChanged=" + changedByAccountFlags
                    + ", tombstonesPurged=false, backlogSuppressed=false");
                continue;
            }

            logMigration(appContext, "Account " + accountId + " backlog suppression skipped because no transport rows changed.");
            markInboxMigrationDone(accountId, appContext, addr);
        }

        // Network activity is triggered once for the whole run, and only when at least one account
        // changed.
        if (migratedCount > 0) {
            try {
                ApplicationContext application = (ApplicationContext) appContext.getApplicationContext();
                ApplicationContext.ensureInitialized();
                ApplicationContext.dcAccounts.maybeNetwork();
            } catch (Exception e) {
                Log.w("w", "Failed to trigger immediate AAMail background fetch.", e);
            }
            Log.i("w", "Migrated " + migratedCount + " AAMail account(s) to the AAMail inbox.");
            logMigration(appContext, "Migrated accounts count=" + migratedCount);
        }
        logMigration(appContext, "---- migrateConfiguredAccounts end ----");
    }

    /**
     * Does nothing for non-chatmail accounts. Setting null clears the inbox folder and
     * folders_configured keys, while the move folder is pinned to a fixed name.
     */
    public static void clearFolderOverrides(DcContext dc, String addr, String imapServer) {
        if (!isAAMailAddress(addr, imapServer)) {
            return;
        }

        dc.setConfig("configured_inbox_folder", null);
        dc.setConfig("configured_mvbox_folder", "AAMail");
        dc.setConfig("folders_configured", null);
    }

    /**
     * Stores the address as text; a null address is stored as "null".
     */
    public static void markInboxMigrationDone(int accountId, Context context, String addr) {
        context.getSharedPreferences("aa_mail_inbox_migration", Context.MODE_PRIVATE)
            .edit()
            .putString("inbox_migration_v2_done_" + accountId, String.valueOf(addr))
            .apply();
    }

    public static void logMigration(Context context, String message) {
        Log.i("w", message);
        appendDebugLog(context, "aa_migration_debug.txt", message);
    }

    /**
     * For chatmail-host accounts this sets the flags and clears folder overrides; for any other
     * account only only_fetch_mvbox is set to 0.
     */
    public static void applyChatmailConfig(DcContext dc) {
        String addr = firstNonEmptyValue(
            dc.getConfig("configured_addr"),
            dc.getConfig("configured_mail_user"),
            dc.getConfig("addr"),
            dc.getConfig("mail_user"));
        String imapServer = firstNonEmptyValue(
            dc.getConfig("configured_mail_server"),
            dc.getConfig("mail_server"),
            dc.getConfig("configured_send_server"),
            dc.getConfig("send_server"));

        if (isAAMailAddress(addr, imapServer)) {
            applyChatmailFlags(dc, addr, imapServer);
            clearFolderOverrides(dc, addr, imapServer);
            return;
        }

        dc.setConfig("only_fetch_mvbox", "0");
    }

    /**
     * Writes only values that differ; delete_server_after is cleared only when it is exactly "1",
     * and other values stay.
     */
    public static void applyChatmailFlags(DcContext dc, String addr, String imapServer) {
        if (!isAAMailAddress(addr, imapServer)) {
            return;
        }

        setConfigIfChanged(dc, "fix_is_chatmail", "1");
        setConfigIfChanged(dc, "is_chatmail", "1");

        if ("1".equals(dc.getConfig("delete_server_after"))) {
            dc.setConfig("delete_server_after", null);
        }

        setConfigIfChanged(dc, "mvbox_move", "0");
        setConfigIfChanged(dc, "only_fetch_mvbox", "0");
        setConfigIfChanged(dc, "configured_mvbox_folder", "AAMail");
    }

    /**
     * A missing key reads as an empty string, so asking for "" on an unset key writes nothing.
     */
    public static void setConfigIfChanged(DcContext dc, String key, String value) {
        String current = dc.getConfig(key);
        if (current == null) {
            current = "";
        }
        if (!current.equals(value)) {
            dc.setConfig(key, value);
        }
    }

    /**
     * A URL with no activity to handle it shows a long toast instead of throwing; other exceptions
     * from startActivity propagate.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException err) {
            Toast.makeText(context, R.string.no_browser_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Big-endian: the loop fills indexes 7 down to 0, shifting right by 8 bits, unsigned, each
     * time. Example: 0x0102 gives {0, 0, 0, 0, 0, 0, 1, 2}.
     */
    public static byte[] longToBytes(long val) {
        byte[] bytes = new byte[8];
        for (int i = 8; i-- > 0;) {
            bytes[i] = (byte)val;
            val >>>= Byte.SIZE;
        }
        return bytes;
    }

    /**
     * Deletes fixed key-related paths in the cache and files directories, plus any cache entry
     * whose name starts with "keyproof-", each through secureDelete. cleared counts top-level
     * paths removed, not the files inside them.
     */
    public static void sweepKeyLeftovers(Context context) {
        File cacheDir = context.getCacheDir();
        File filesDir = context.getFilesDir();
        File[] known = {
            new File(cacheDir, "self-key-export"),
            new File(cacheDir, "dbgkeys"),
            new File(filesDir, "generated-keys"),
            new File(filesDir, "account-secret-keys"),
        };
        int cleared = 0;
        for (File f : known) {
            if (f.exists()) {
                secureDelete(f);
                cleared++;
            }
        }
        File[] proofs = cacheDir.listFiles();
        if (proofs != null) {
            for (File f : proofs) {
                if (f.getName().startsWith("keyproof-")) {
                    secureDelete(f);
                    cleared++;
                }
            }
        }
        if (cleared > 0) {
            Log.i("AAMailKeyFiles", "swept " + cleared + " key leftover(s)");
        }
    }

    /**
     * Deletes regular files directly inside the directory whose lowercased name starts with the
     * lowercased prefix and ends with ".asc", without descending. Example: prefix "private-key-"
     * matches "Private-Key-2.ASC" but not "private-key-2.txt". Returns the count; a null, missing
     * or unlistable directory gives 0.
     */
    public static int deleteMatchingKeyFiles(File directory, String prefix) {
        if (directory == null || !directory.isDirectory()) {
            return 0;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }

        int removed = 0;
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        for (File file : files) {
            String lowerName = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && lowerName.startsWith(lowerPrefix) && lowerName.endsWith(".asc")) {
                if (file.exists()) {
                    secureDelete(file);
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * Removes one account's key files: the cached export and proofs, the account's generated key,
     * matching exports in Downloads and every private-key-*.asc in accountSecretDir. Returns how
     * many paths were deleted; unlike sweepKeyLeftovers, it leaves the other key directories in
     * place.
     */
    public static int wipeAccountKeyFiles(Context context, int accountId, String configuredAddr, File accountSecretDir) {
        int removed = 0;
        File downloadsDir;
        try {
            // Any error reading the public Downloads path leaves it null, which
            // deleteMatchingKeyFiles accepts by returning 0.
            downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } catch (Throwable t) {
            downloadsDir = null;
        }

        File cacheDir = context.getCacheDir();
        File filesDir = context.getFilesDir();
        if (cacheDir != null) {
            File keyexport = new File(cacheDir, "self-key-export");
            if (keyexport.exists()) {
                secureDelete(keyexport);
                removed++;
            }
            File[] proofs = cacheDir.listFiles();
            if (proofs != null) {
                for (File f : proofs) {
                    if (f.getName().startsWith("keyproof-")) {
                        if (f.exists()) {
                            secureDelete(f);
                            removed++;
                        }
                    }
                }
            }
        }
        if (filesDir != null && accountId > 0) {
            // Example: account 7 targets generated-keys/generated-private-key-7.asc.
            File generated = new File(new File(filesDir, "generated-keys"),
                    "generated-private-key-" + accountId + ".asc");
            if (generated.exists()) {
                secureDelete(generated);
                removed++;
            }
        }

        String addr = configuredAddr == null ? "" : configuredAddr.trim();

        if (!addr.isEmpty()) {
            removed += deleteMatchingKeyFiles(downloadsDir, "private-key-" + addr + "-");
        }
        removed += deleteMatchingKeyFiles(accountSecretDir, "private-key-");

        if (removed > 0) {
            Log.i("AAMailKeyFiles", "sign-out: wiped " + removed + " key file(s) of account " + accountId);
        }
        return removed;
    }

    public static String extractEmailAddress(String keyContent) {
        try {
            InputStream keyIn = PgpStreams.decoderStream(
                new ByteArrayInputStream(keyContent.getBytes(StandardCharsets.UTF_8)));
            KeyCalculator fpCalc = new KeyCalculator(5);
            HashMap secretKeysMap = new HashMap();
            ArrayList secretKeysOrderList = new ArrayList();
            PgpObjectReader pgpSec = new PgpObjectReader();
            pgpSec.input = PacketStreams.wrap(keyIn);
            pgpSec.calculator = fpCalc;
            Object o;
            while ((o = pgpSec.nextObject()) != null) {
                if (o instanceof MarkerObject || o instanceof IgnoredObject) continue;
                // Marker and ignored packets are skipped; any other object that isn't a key ring
                // aborts parsing and ends in null through the catch.
                if (!(o instanceof KeyRing)) {
                    throw new KeyRingFormatException(o.getClass().getName() + " found where PGPSecretKeyRing expected");
                }
                KeyRing key = (KeyRing) o;
                Long keyId = ((KeyRingEntry) key.keys.get(0)).publicKey.keyId;
                // Rings are keyed by their first key's id, so a later ring with the same id
                // replaces the earlier one.
                secretKeysMap.put(keyId, key);
                secretKeysOrderList.add(keyId);
            }
            for (Iterator sri = secretKeysMap.values().iterator(); sri.hasNext();) {
                KeyRing secretkey = (KeyRing) sri.next();
                for (Iterator pki = Collections.unmodifiableList(secretkey.keys).iterator(); pki.hasNext();) {
                    KeyRingEntry pubkey = (KeyRingEntry) pki.next();
                    Iterator ids = pubkey.publicKey.userIds();
                    while (ids.hasNext()) {
                        Matcher m = Pattern
                            .compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
                            .matcher((CharSequence) ids.next());
                        if (m.find()) {
                            return m.group().toLowerCase(Locale.ROOT);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // fall through to null
        }
        return null;
    }

    /** The key's first user id that holds the address (addressMatches), read as extractEmailAddress reads them; null when none does. */
    public static String findUserId(String keyContent, String address) {
        // Unlike extractEmailAddress, objects that aren't key rings are skipped instead of treated
        // as an error, and user ids are read in each key's list order.
        try {
            PgpObjectReader reader = new PgpObjectReader();
            reader.input = PacketStreams.wrap(PgpStreams.decoderStream(new ByteArrayInputStream(keyContent.getBytes(StandardCharsets.UTF_8))));
            reader.calculator = new KeyCalculator(5);
            for (Object o; (o = reader.nextObject()) != null; ) {
                if (!(o instanceof KeyRing)) continue;
                for (KeyRingEntry entry : ((KeyRing) o).keys) {
                    for (String id : entry.publicKey.userIdList) {
                        // The address is trimmed and lowercased before each comparison; a null
                        // address throws and ends in null through the catch.
                        if (addressMatches(address.trim().toLowerCase(Locale.ROOT), id)) return id;
                    }
                }
            }
        } catch (Exception e) {
            // not a key: no user id
        }
        return null;
    }

    /**
     * Returns 3 for missing or blank key text before any parsing. With an empty account address no
     * user id is compared, so any readable key gives 2.
     */
    public static int evaluateKeyMatch(String accountAddress, String keyContent) {
        if (keyContent == null || keyContent.trim().isEmpty()) {
            return 3;
        }
        String addr = accountAddress == null ? "" : accountAddress.trim().toLowerCase(Locale.ROOT);
        try {
            InputStream keyIn = PgpStreams.decoderStream(
                new ByteArrayInputStream(keyContent.trim().getBytes(StandardCharsets.UTF_8)));
            KeyCalculator fpCalc = new KeyCalculator(5);
            HashMap secretKeysMap = new HashMap();
            ArrayList secretKeysOrderList = new ArrayList();
            PgpObjectReader pgpSec = new PgpObjectReader();
            pgpSec.input = PacketStreams.wrap(keyIn);
            pgpSec.calculator = fpCalc;
            Object o;
            while ((o = pgpSec.nextObject()) != null) {
                if (o instanceof MarkerObject || o instanceof IgnoredObject) continue;
                if (!(o instanceof KeyRing)) {
                    throw new KeyRingFormatException(o.getClass().getName() + " found where PGPSecretKeyRing expected");
                }
                KeyRing key = (KeyRing) o;
                Long keyId = ((KeyRingEntry) key.keys.get(0)).publicKey.keyId;
                secretKeysMap.put(keyId, key);
                secretKeysOrderList.add(keyId);
            }
            // 1 = key matches the address, 2 = key found without match, 4 = no usable key
            boolean foundKey = false;
            for (Iterator sri = secretKeysMap.values().iterator(); sri.hasNext();) {
                KeyRing secretkey = (KeyRing) sri.next();
                for (Iterator pki = Collections.unmodifiableList(secretkey.keys).iterator(); pki.hasNext();) {
                    KeyRingEntry pubkey = (KeyRingEntry) pki.next();
                    if (!addr.isEmpty()) {
                        Iterator ids = pubkey.publicKey.userIds();
                        while (ids.hasNext()) {
                            String id = (String) ids.next();
                            if (addressMatches(addr, id)) {
                                return 1;
                            }
                        }
                    }
                    // Set only after a key's user ids were checked without a match, so one
                    // matching key anywhere still returns 1 first.
                    foundKey = true;
                }
            }
            return foundKey ? 2 : 4;
        } catch (Exception e) {
            return 4;
        }
    }

    public static boolean addressMatches(String address, String uid) {
        String u = uid.trim().toLowerCase(Locale.ROOT);
        return u.equals(address) || u.contains("<" + address + ">");
    }
}
