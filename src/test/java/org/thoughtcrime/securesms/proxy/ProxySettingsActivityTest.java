package org.thoughtcrime.securesms.proxy;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B8: proxies from pasted links: an invalid link is refused, valid ones go first and turn the proxy on. */
@RunWith(RobolectricTestRunner.class)
public class ProxySettingsActivityTest {
  static AlertDialog addLink(ProxySettingsActivity screen, String link) {
    screen.findViewById(R.id.proxy_add).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    EditText input = findInput(dialog.getWindow().getDecorView());
    input.setText(link);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    return dialog;
  }

  static EditText findInput(android.view.View view) {
    if (view instanceof EditText) {
      return (EditText) view;
    }
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        EditText found = findInput(((android.view.ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void addsPastedProxyLinksAndRefusesOthers() {
    ProxySettingsActivity screen = Robolectric.buildActivity(ProxySettingsActivity.class).setup().get();
    DcContext dcContext = AccountHolder.getContext(screen);
    assertFalse(screen.proxySwitch.isChecked());

    AlertDialog refused = addLink(screen, "https://example.org/not-a-proxy");
    assertEquals(screen.getString(R.string.proxy_invalid_link), ShadowToast.getTextOfLatestToast());
    assertTrue(refused.isShowing());
    assertEquals(0, screen.proxyAdapter.getCount());

    assertFalse(addLink(screen, "socks5://127.0.0.1:1080").isShowing());
    assertFalse(addLink(screen, "ss://YWVzLTEyOC1nY206dGVzdA@127.0.0.2:8388").isShowing());
    assertTrue(screen.proxySwitch.isChecked());
    assertEquals("1", dcContext.getConfig("proxy_enabled"));
    assertEquals(2, screen.proxyAdapter.getCount());
    assertEquals("ss://YWVzLTEyOC1nY206dGVzdA@127.0.0.2:8388", screen.proxyAdapter.getItem(0));
    assertEquals("ss://YWVzLTEyOC1nY206dGVzdA@127.0.0.2:8388\nsocks5://127.0.0.1:1080", dcContext.getConfig("proxy_url"));
  }
}
