/*
 * Checks the long-press dialog on the settings screen's account row for a configured account. The
 * dialog shows the address; its neutral button copies the address to the clipboard with a
 * confirmation toast, and its positive button opens it as a mailto link.
 */
package org.thoughtcrime.securesms;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings' account row shows the address; a long press offers to open it as a mail link or copy it (CopyDialogListener). */
@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferencesActivityTest {
  @Test
  public void accountRowOpensOrCopiesTheAddress() {
    Ui.configured(Ui.dc(), "alice@mail.example");
    ApplicationPreferencesActivity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    settings.findViewById(R.id.pref_account).performLongClick();
    Ui.awaitDialog("alice@mail.example");
    Ui.press(AlertDialog.BUTTON_NEUTRAL);
    ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip holds the bare address.
    assertEquals("alice@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(settings.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

    settings.findViewById(R.id.pref_account).performLongClick();
    Ui.press(AlertDialog.BUTTON_POSITIVE);
    Intent open = shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    // The address is opened as a mailto: uri with ACTION_VIEW, so any mail app may handle it.
    assertEquals("mailto:alice@mail.example", open.getDataString());
  }
}
