package app.session;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import java.util.HashSet;

import accounts.AccountHolder;
import app.device.DeviceManager;

/** Signing an account out and telling the user an account's login no longer works. */
public final class AccountNotifier {

    private static final String SIGNED_OUT_PREFS = "aamail_signed_out";
    private static final String CHANNEL_ID = "account_notices";

    private AccountNotifier() {
    }

    /**
     * Keeps the account on the device but signed out (prefs "aamail_signed_out" ids and
     * DcAccounts.setSignedOut), stops its IO and moves the app to another usable account, or a
     * new empty one.
     */
    public static void signOut(Activity activity, int accountId) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(SIGNED_OUT_PREFS, Context.MODE_PRIVATE);
        HashSet<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<>()));
        ids.add(String.valueOf(accountId));
        prefs.edit().putStringSet("ids", ids).commit();
        HashSet<Integer> nums = new HashSet<>();
        for (String id : ids) {
            try {
                nums.add(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                // non-numeric ids are skipped
            }
        }
        DcAccounts.setSignedOut(nums);
        DcAccounts accounts = AccountHolder.getAccounts(activity);
        DcContext account = accounts == null ? null : accounts.getAccount(accountId);
        if (account != null) {
            account.stopIo();
        }
        DeviceManager.getInstance().handleAccountError(activity, accountId);
    }

    /** Posts a notification, one per account, titled with the account's name; a tap opens the app. */
    public static void showAccountInvalid(Context context, int accountId, String nickname, String message) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Account", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(app, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(TextUtils.isEmpty(nickname) ? "Account " + accountId : nickname)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(app, accountId, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify("account_invalid", accountId, builder.build());
    }
}
