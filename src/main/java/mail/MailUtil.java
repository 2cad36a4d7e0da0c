/*
 * Opens a mail composer addressed to the given address; when no app handles mailto, the address is
 * shown in a short toast instead.
 */
package mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Hands an address to the device's mail app. */
public final class MailUtil {
    private MailUtil() {
    }

    public static void compose(Activity activity, String addr) {
        try {
            // Uri.encode escapes characters such as '?' or '&' that would otherwise start mailto
            // header fields.
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(addr))));
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, addr, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
