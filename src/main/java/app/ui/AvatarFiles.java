package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Process;

import com.b44t.messenger.DcContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Files for avatars kept by address (contacts without a key) and temporary copies of streams. */
public final class AvatarFiles {

    private AvatarFiles() {
    }

    /** Contacts without a key have their avatar stored by address, outside the chat core. */
    public static boolean usesAddressAvatar(DcContact contact) {
        return !contact.isKeyContact();
    }

    /** "<accountId>_<address>_": the name start of an address avatar in files/aa-addr-avatar. */
    public static String addressAvatarPrefix(int accountId, String addr) {
        String key = addr == null ? "" : addr.toLowerCase(Locale.ROOT).trim();
        return accountId + "_" + key.replaceAll("[^a-z0-9@._-]", "_") + "_";
    }

    /** The newest stored avatar of the address, or null when there is none. */
    public static File getAddressAvatarFile(int accountId, Context context, String addr) {
        File[] files = new File(context.getApplicationContext().getFilesDir(), "aa-addr-avatar").listFiles();
        if (files == null) {
            return null;
        }
        String prefix = addressAvatarPrefix(accountId, addr);
        File newest = null;
        for (File f : files) {
            // names end in their store time, so the greater name is the newer copy
            if (f.getName().startsWith(prefix) && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        return newest;
    }

    /** A new empty file in the cache dir, or null when none could be created. */
    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }

    /** Copies the stream into the file; false when writing failed. */
    public static boolean copyStreamToFile(File file, InputStream in) {
        try (OutputStream out = new FileOutputStream(file, false)) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the raw resource into the file; false when it cannot be read or written. */
    public static boolean copyResourceToFile(File file, Resources res, int id) {
        try (InputStream in = res.openRawResource(id)) {
            return copyStreamToFile(file, in);
        } catch (IOException | Resources.NotFoundException e) {
            return false;
        }
    }
}
