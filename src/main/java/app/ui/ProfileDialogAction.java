/*
 * Handles the two entries of the profile picture menu, choosing which by kind. Kind 0 asks for an
 * image, and onPicked later stores the chosen one; any other kind clears the picture. Both refresh
 * the QR shown on the profile screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.CreateProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import accounts.AccountHolder;
import app.backup.MailUtils;

/** Profile picture actions: kind 0 picks an image (result REQUEST_AVATAR), kind 1 removes the picture. */
public final class ProfileDialogAction implements DialogInterface.OnClickListener {
    public static final int REQUEST_AVATAR = 7413;
    public final CreateProfileActivity activity;
    public final int kind;

    public ProfileDialogAction(CreateProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // The picked image comes back to the activity's result handling under REQUEST_AVATAR.
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR);
        } else {
            // A null value clears the stored picture, and the QR is then drawn again.
            AccountHolder.getContext(activity).setConfig("selfavatar", null);
            activity.refreshQr();
        }
    }

    /** Copies the picked image to a cache file and makes it the account's picture, whose upload is queued. */
    public static void onPicked(CreateProfileActivity activity, Uri uri) {
        // A fixed name means each pick overwrites the previous copy in the cache.
        File file = new File(activity.getCacheDir(), "picked_avatar");
        // try-with-resources closes the input stream even when the copy fails.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            MailUtils.copyStream(in, new FileOutputStream(file));
            DcContext dcContext = AccountHolder.getContext(activity);
            dcContext.setConfig("selfavatar", file.getAbsolutePath());
            AvatarSelfSync.uploadNew(activity, dcContext.getAccountId());
            activity.refreshQr();
        } catch (Exception e) {
            Toast.makeText(activity, "无法读取图片", Toast.LENGTH_SHORT).show();
        }
    }
}
