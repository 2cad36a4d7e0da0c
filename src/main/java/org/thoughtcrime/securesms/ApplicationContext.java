package org.thoughtcrime.securesms;

import android.app.Application;
import android.content.Context;

import com.b44t.messenger.DcAccounts;

import java.io.File;

/** The app's Application: created first, it holds what every screen shares. */
public class ApplicationContext extends Application {

    /** All accounts, kept in "accounts" under the files directory; made by {@link #ensureDcAccounts}. */
    public static DcAccounts dcAccounts;

    private static ApplicationContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The stored theme (pref_theme) sets the app's night mode before any screen starts.
        app.backup.AppThemeBase.applyAppTheme(this);
        // A new Application starts with new accounts, never with those of an earlier one.
        synchronized (ApplicationContext.class) {
            dcAccounts = null;
        }
        ensureDcAccounts();
        dcAccounts.startIo();
        new appstate.AppState(this);
        app.calls.control.CallController.getInstance(this).listen();
        app.ui.GameBubble.instance = new app.ui.GameBubble(this);
        registerActivityLifecycleCallbacks(app.ui.GameBubble.instance);
    }

    /** The Application the context belongs to. */
    public static ApplicationContext getInstance(Context context) {
        return (ApplicationContext) context.getApplicationContext();
    }

    /** The running Application; throws when none has been created yet. */
    public static ApplicationContext checkInstance() {
        if (instance == null) {
            throw new IllegalStateException("ApplicationContext has not been created");
        }
        return instance;
    }

    /** Makes sure the Application runs and its accounts exist. */
    public static void ensureInitialized() {
        checkInstance();
        ensureDcAccounts();
    }

    /** Creates the accounts on first use; they start with one empty, selected account. */
    public static synchronized void ensureDcAccounts() {
        if (dcAccounts == null) {
            DcAccounts accounts = new DcAccounts(new File(checkInstance().getFilesDir(), "accounts").getAbsolutePath());
            accounts.addAccount();
            dcAccounts = accounts;
        }
    }
}
