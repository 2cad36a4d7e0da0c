package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.thoughtcrime.securesms.service.GenericForegroundService;

import java.util.function.BooleanSupplier;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes new installs to the welcome screen, configured accounts and VIEW intents to the list. */
@RunWith(RobolectricTestRunner.class)
public class RoutingActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /** Launches the router and waits for the screen it opens (the route is resolved off the main thread). */
  static String route(Intent launch) throws InterruptedException {
    RoutingActivity activity = Robolectric.buildActivity(RoutingActivity.class, launch).setup().get();
    String next = awaitStart(activity).getComponent().getClassName();
    assertTrue("the router closes itself", activity.isFinishing());
    return next;
  }

  /** Waits, idling the main looper, until done holds. */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  /** The next screen the activity opens, waiting for work on background threads. */
  static Intent awaitStart(Activity activity) throws InterruptedException {
    for (int i = 0; i < 250; i++) {
      ShadowLooper.idleMainLooper();
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no screen opened");
  }

  /** Configures the selected account as alice and waits for it. */
  static DcContext configure() throws InterruptedException {
    DcContext dcContext = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    app.ui.TestAccounts.register("alice@mail.example", "secret-pass");
    dcContext.setConfig("addr", "alice@mail.example");
    dcContext.setConfig("mail_pw", "secret-pass");
    dcContext.configure();
    for (int i = 0; i < 250 && dcContext.isConfigured() != 1; i++) {
      Thread.sleep(20);
    }
    return dcContext;
  }

  @Test
  public void setupGateSendsNewInstallsToWelcomeAndClosesDuringForegroundTask() throws Exception {
    ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertEquals(WelcomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    assertTrue(list.isFinishing());
    LocalHelpActivity help = Robolectric.buildActivity(LocalHelpActivity.class).setup().get();
    assertFalse("help shows without an account", help.isFinishing());
    assertNull(shadowOf(help).getNextStartedActivity());

    configure();
    GenericForegroundService.NotificationController task =
        GenericForegroundService.startForegroundTask(RuntimeEnvironment.getApplication(), "Backup");
    try {
      ConversationListActivity busy = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
      assertTrue("closes while a foreground task runs", busy.isFinishing());
      assertNull(shadowOf(busy).getNextStartedActivity());
    } finally {
      task.close();
    }
    ConversationListActivity shown = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
    assertFalse(shown.isFinishing());
    assertNull(shadowOf(shown).getNextStartedActivity());
  }

  @Test
  public void routesByAccountStateAndIntent() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    assertEquals(WelcomeActivity.class.getName(), route(launcher));
    assertEquals(ConversationListActivity.class.getName(),
        route(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@mail.example"))));

    configure();
    assertEquals(ConversationListActivity.class.getName(), route(launcher));
  }
}
