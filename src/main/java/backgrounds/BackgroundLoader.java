/*
 * Background thread for the chat-wallpaper screen. Kind 0 only hands back to the main thread
 * through DispatchTask 22; kind 1 streams the activity's selected image into a file in the app's
 * files directory named after the chat context, and records that path only after the copy
 * succeeds.
 */
package backgrounds;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.thoughtcrime.securesms.preferences.ChatBackgroundActivity;

import app.backup.ActivityChecks;
import app.backup.MailUtils;
import app.media.DispatchTask;

/**
 * Applies a chat wallpaper off the main thread. Kind 0 hands the chosen one to the screen
 * (DispatchTask 22); kind 1 copies the picked image into the app's files and stores its path.
 */
public final class BackgroundLoader extends Thread {
    public final ChatBackgroundActivity activity;
    public final Context context;
    public final int kind;

    public BackgroundLoader(ChatBackgroundActivity activity, Context context, int kind) {
        this.activity = activity;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ActivityChecks.runOnMain(new DispatchTask(22, this, context));
            return;
        }
        // One file per chat context, so choosing again overwrites that chat's earlier image.
        File file = new File(context.getFilesDir(), "chat_background_" + activity.chatContext);
        try (InputStream in = context.getContentResolver().openInputStream(activity.selectedImage);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            android.util.Log.w("BackgroundLoader", "cannot store chat background", e);
            // Returns without recording the path, so a failed or partial copy is not set as the
            // background.
            return;
        }
        MailUtils.setChatBackground(activity.chatContext, context, file.getAbsolutePath());
    }
}
