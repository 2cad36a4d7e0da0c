/*
 * Base activity that decides in onCreate whether to build its content. The local help screen
 * always builds it, and any running foreground task finishes the activity. A configured account,
 * or a device allowed to start without one, lets it build; otherwise it opens the welcome screen
 * and finishes. Subclasses supply the content in setupContent.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.thoughtcrime.securesms.LocalHelpActivity;
import org.thoughtcrime.securesms.WelcomeActivity;
import org.thoughtcrime.securesms.service.GenericForegroundService;

import accounts.AccountHolder;
import app.device.DeviceManager;

public abstract class SetupGatedActivity extends BaseActivity {

    public boolean isLocalHelpScreen() {
        return this instanceof LocalHelpActivity;
    }

    public abstract void setupContent(Bundle bundle);

    @Override
    public final void onCreate(Bundle bundle) {
        Log.w("m3", "onCreate(" + bundle + ")");
        if (isLocalHelpScreen()) {
            super.onCreate(bundle);
            setupContent(bundle);
            return;
        }

        // An activeTaskCount above 0 finishes the activity at once without building content.
        if (GenericForegroundService.activeTaskCount > 0) {
            super.onCreate(bundle);
            finish();
            return;
        } else if (AccountHolder.getDcContext(getApplicationContext()).isConfigured() == 1) {
            super.onCreate(bundle);
        } else {
            DeviceManager.getInstance().getClass();
            if (DeviceManager.canStartWithoutAccount(this)) {
                super.onCreate(bundle);
                setupContent(bundle);
                return;
            }

            startActivity(new Intent(this, WelcomeActivity.class));
            super.onCreate(bundle);
            finish();
        }

        if (!isFinishing()) {
            setupContent(bundle);
        }
    }
}
