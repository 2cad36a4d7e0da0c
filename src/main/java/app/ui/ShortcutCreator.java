/*
 * Builds a launcher shortcut for a chat and posts it to the main thread. It loads the avatar
 * bitmap for iconSource, falling back to the drawn fallback avatar if loading fails. The shortcut
 * is labelled with the chat name and uses launchIntent as its only intent. It is posted as a
 * DispatchRunnable of kind 14 through ActivityChecks.runOnMain.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import app.avatar.AvatarBitmapLoader;
import app.backup.ActivityChecks;
import app.backup.MailUtils;
import app.data.DispatchRunnable;
import app.recipients.AvatarSource;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcContext;

import java.util.concurrent.ExecutionException;

public final class ShortcutCreator implements Runnable {
    public final ConversationSelectionBase activity;
    public final androidx.fragment.app.FragmentActivity context;
    public final AvatarSource iconSource;
    public final DcContext dcContext;
    public final DcChat chat;
    public final Intent launchIntent;

    public ShortcutCreator(final ConversationSelectionBase activity, final androidx.fragment.app.FragmentActivity context, final AvatarSource iconSource, final DcContext dcContext, final DcChat chat, final Intent launchIntent) {
        this.activity = activity;
        this.context = context;
        this.iconSource = iconSource;
        this.dcContext = dcContext;
        this.chat = chat;
        this.launchIntent = launchIntent;
    }

    @Override
    public final void run() {
        Bitmap bitmap;
        try {
            // A NullPointerException from the loader is caught along with the execution errors and
            // falls back the same way.
            bitmap = AvatarBitmapLoader.loadBitmap(context, iconSource);
        }
        catch (final ExecutionException | InterruptedException | NullPointerException ex) {
            // Fall back to the drawn avatar at notification icon size
            bitmap = MailUtils.drawableToBitmap(iconSource.getFallbackAvatar(context, false), context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        }
        // The id combines account and chat; for example, account 2 and chat 15 give chat-2-15, so
        // each chat in each account gets its own id.
        final String string = "chat-" + this.dcContext.getAccountId() + "-" + this.chat.getId();
        final androidx.core.content.pm.ShortcutInfoCompat shortcut = new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, string)
                .setShortLabel(this.chat.getName())
                .setIcon(IconCompat.createWithAdaptiveBitmap(bitmap))
                .setIntents(new Intent[] { this.launchIntent })
                .build();
        // An empty or null chat name makes run throw instead of posting the shortcut.
        if (TextUtils.isEmpty(shortcut.getShortLabel())) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }
        // Only a shortcut with at least one intent is posted; the exception below covers a missing
        // or empty intent array.
        if (shortcut.getIntents() != null && shortcut.getIntents().length != 0) {
            ActivityChecks.runOnMain(new DispatchRunnable(this.activity, context, shortcut, 14));
            return;
        }
        throw new IllegalArgumentException("Shortcut must have an intent");
    }
}
